/*
 * Binds a list of RatingModel entries, in order, to rows of the adapter_rating layout and fills
 * each row's name, comment and rating text views from its entry. The list is read by position at
 * bind time, so the rows show whatever the caller's list holds.
 */
package com.synevio.epdbusbooking.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.synevio.epdbusbooking.R;
import com.synevio.epdbusbooking.model.RatingModel;

import java.util.ArrayList;

public class RatingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private ArrayList<RatingModel> arrayList;

    /**
     * Keeps a reference to the caller's list, not a copy.
     */
    public RatingAdapter(Context mContext, ArrayList<RatingModel> arrayList) {
        this.mContext = mContext;
        this.arrayList = arrayList;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Rating hold = (Rating)holder;
        RatingModel ratingModel = arrayList.get(position);
        hold.textNameAR.setText(ratingModel.getFull_name());
        hold.textCommentAR.setText(ratingModel.getComment());
        hold.textRatingsAR.setText(ratingModel.getRating_num());
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.adapter_rating, parent, false);
        return new Rating(view);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so holders are not shared between rows, while
        // onCreateViewHolder ignores the type and inflates the same layout for every row.
        return position;
    }

    public class Rating extends RecyclerView.ViewHolder{

        private TextView textNameAR,textRatingsAR,textCommentAR;

        public Rating(@NonNull View itemView) {
            super(itemView);
            textNameAR = itemView.findViewById(R.id.textNameAR);
            textRatingsAR = itemView.findViewById(R.id.textRatingsAR);
            textCommentAR = itemView.findViewById(R.id.textCommentAR);
        }
    }
}
