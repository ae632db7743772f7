/*
 * Shows wallet history entries as RecyclerView rows. Each row is inflated from the
 * wallethistory_item layout and ViewHolder looks up its views once. onBindViewHolder then fills
 * them from the entry at that position and picks an icon from the entry's status. The row count is
 * the size of the list given to the constructor.
 */
package life.myplus.life.wallet;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import life.myplus.life.R;
import life.myplus.life.models.WalletHistory;

public class walletHistoryAdapter extends RecyclerView.Adapter<walletHistoryAdapter.ViewHolder> {

    private Context context;
    private List<WalletHistory> walletHistoryList;

    public walletHistoryAdapter(Context context, List<WalletHistory> walletHistoryList) {
        this.context = context;
        this.walletHistoryList = walletHistoryList;
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passing false for attachToRoot lets RecyclerView attach the row itself, while the parent
        // still supplies the layout parameters.
        View view = LayoutInflater.from(context).inflate(R.layout.wallethistory_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        WalletHistory walletHistory = walletHistoryList.get(position);


        // Status must not be null here. It is matched ignoring case, so "send" and "SEND" both get
        // the send icon. Any other status loads no icon, and the image keeps whatever it showed
        // before.
        if (walletHistory.getStatus().equalsIgnoreCase("Send")){
            Glide.with(context).load(context.getResources().getDrawable(R.drawable.ic_arrow_send)).into(holder.image);
        } else if (walletHistory.getStatus().equalsIgnoreCase("Received")){
            Glide.with(context).load(context.getResources().getDrawable(R.drawable.ic_arrow_receive)).into(holder.image);
        } else if (walletHistory.getStatus().equalsIgnoreCase("Funded")){
            Glide.with(context).load(context.getResources().getDrawable(R.drawable.ic_compare_funded)).into(holder.image);
        }
        holder.name.setText(walletHistory.getName());
        // The amount is shown with an N in front, so an amount of 500 reads "N500".
        holder.amount.setText("N" + walletHistory.getAmount());
        holder.timestamp.setText(walletHistory.getTimestamp());
        holder.status.setText(walletHistory.getStatus());

    }

    @Override
    public int getItemCount() {
        return walletHistoryList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder{

        CircleImageView image;
        TextView timestamp;
        TextView amount;
        TextView name;
        TextView status;

        /**
         * Finds the five row views once for each inflated row, so later binds reuse them.
         */
        ViewHolder(@NonNull View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image);
            timestamp = itemView.findViewById(R.id.timestamp);
            amount = itemView.findViewById(R.id.amount);
            name = itemView.findViewById(R.id.name);
            status = itemView.findViewById(R.id.status);
        }
    }
}
