/*
 * Draws a seat map from a mixed list in which null entries become blank cells and every other
 * entry is a SeatsModel, shown as a seat icon with its name. The seat's status text picks the
 * icon: 0 gives the green icon, 2 the selected icon, and any other value the plain seat. Tapping a
 * seat with status 0 or 2 flips it to the other value in place and reports the change, with the
 * model, to the host context, which must implement SeatSelectInterface.
 */
package com.synevio.epdbusbooking.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.synevio.epdbusbooking.R;
import com.synevio.epdbusbooking.helper.SeatSelectInterface;
import com.synevio.epdbusbooking.model.SeatsModel;

import java.util.List;

public class SeatsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes: getItemViewType returns EMPTY for null entries and SEATS for all others.
     */
    private static final int SEATS = 1;
    private static final int EMPTY = 2;

    private Context mContext;
    private List<Object> arrayList;

    private SeatSelectInterface seatSelectInterface;

    public SeatsAdapter(Context mContext, List<Object> arrayList) {
        this.mContext = mContext;
        this.arrayList = arrayList;

        // The context also serves as the selection callback, so a context that does not implement
        // SeatSelectInterface makes this cast throw ClassCastException.
        this.seatSelectInterface = (SeatSelectInterface) mContext;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == SEATS) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.adapter_seats, parent, false);
            return new Seats(view);
        } else {
            View view = LayoutInflater.from(mContext).inflate(R.layout.adapter_empty, parent, false);
            return new Empty(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder.getItemViewType() == SEATS) {
            Seats hold = (Seats) holder;
            SeatsModel model = (SeatsModel) arrayList.get(position);
            hold.textSeats.setText(model.getSeat_name());
            // Status must be numeric text, because Integer.valueOf throws NumberFormatException on
            // anything else.
            if (Integer.valueOf(model.getStatus()) == 0) {
                hold.imageBtnSeats.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_seats_b_green));
            } else if (Integer.valueOf(model.getStatus()) == 2) {
                    hold.imageBtnSeats.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_seats_b_selected));
            } else {
                hold.imageBtnSeats.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_seats));
            }

            hold.imageBtnSeats.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // A seat with any other status ignores the tap, but the whole list is still
                    // redrawn below.
                    if (Integer.valueOf(model.getStatus()) == 0 || Integer.valueOf(model.getStatus()) == 2) {
                        if (Integer.valueOf(model.getStatus()) == 2) {
                            // Deselecting sets status 2 back to 0 and sends false to the callback;
                            // selecting sets 2 and sends true.
                            model.setStatus("0");
                            seatSelectInterface.selectedSeatInfo(false, model);
                        } else {
                            model.setStatus("2");
                            seatSelectInterface.selectedSeatInfo(true, model);
                        }
                    }
                    // Redraws every row so the tapped seat's icon shows its new status.
                    notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (arrayList.get(position) == null) {
            return EMPTY;
        } else {
            return SEATS;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    public class Seats extends RecyclerView.ViewHolder {

        private ImageButton imageBtnSeats;
        private TextView textSeats;

        public Seats(@NonNull View itemView) {
            super(itemView);
            imageBtnSeats = itemView.findViewById(R.id.imageBtnSeats);
            textSeats = itemView.findViewById(R.id.textSeats);
        }
    }


    public class Empty extends RecyclerView.ViewHolder {

        public Empty(@NonNull View itemView) {
            super(itemView);
        }
    }
}
