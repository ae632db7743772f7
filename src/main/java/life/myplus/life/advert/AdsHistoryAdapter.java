/*
 * Shows a history of adverts, one activity_ads_item row for each AdvertModel in the supplied list.
 * For image adverts whose ads type has the Stream kind, contentLink holds Base64 image bytes,
 * matching what BuyAdsCoinActivity stores for Stream adverts, and it is decoded here. Other image
 * adverts load contentLink as a URL through Glide, and audio adverts show a fixed audio icon. The
 * remaining advert fields are written into labelled text views.
 */
package life.myplus.life.advert;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.List;

import life.myplus.life.R;
import life.myplus.life.models.AdvertModel;

public class AdsHistoryAdapter extends RecyclerView.Adapter<AdsHistoryAdapter.ViewHolder> {

    private List<AdvertModel> advertModelList;
    private Context context;
    public static final String TAG = AdsHistoryAdapter.class.getSimpleName();


    public AdsHistoryAdapter(List<AdvertModel> advertModelList, Context context) {
        this.advertModelList = advertModelList;
        this.context = context;
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.activity_ads_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        try {
            AdvertModel advert = advertModelList.get(position);
            Log.d(TAG, "onClickedModel: " + advert.getTotalClick());
            // The ads type is expected in the form prefix-kind, so a value such as "X-Stream"
            // splits into "X" and "Stream"; without a hyphen, index 1 does not exist.
            String[] adsTypeParts = advert.getAdsType().split("-");
            Log.d(TAG, "onAdsChoice: " + adsTypeParts[1]);

            if (advert.getFileType().equalsIgnoreCase("Image")) {
                if (adsTypeParts[1].equalsIgnoreCase("Stream")) {
                    Log.d(TAG, "onBindBase64: " + advert.getContentLink());
                    // Base64.decode throws IllegalArgumentException on malformed input, and the
                    // catch below absorbs it, so none of the text views after this step are
                    // updated.
                    byte[] imageBytes = Base64.decode(advert.getContentLink(), Base64.DEFAULT);
                    Bitmap decodedImage = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);

                    Glide.with(this.context)
                            .load(decodedImage)
                            .into(holder.advertImage);
                } else {
                    Glide.with(this.context)
                            .load(advert.getContentLink())
                            .into(holder.advertImage);
                }
            } else {
                holder.advertImage.setImageDrawable(context.getDrawable(R.drawable.ic_audiotrack_black_24dp));
            }
            holder.remark.setText("Ads remark: ".concat(advert.getRemark()));
            // Only the first 11 characters of the stored time string are shown, so the string must
            // be at least that long.
            holder.time.setText(advert.getTime().substring(0, 11));
            holder.amount.setText("N" + advert.getAmount());
            holder.duration.setText("duration: " + advert.getDuration() + "days");
            holder.status.setText("status: ".concat(advert.getStatus()));
            holder.clickCount.setText("Total Clicks: " + advert.getTotalClick());
            holder.viewCount.setText("Total Viewed: " + advert.getTotalViewed());
        } catch (NullPointerException | IllegalArgumentException e) {
            e.printStackTrace();
        }

    }

    @Override
    public int getItemCount() {
        // There is no null guard here, so the list passed to the constructor must not be null.
        return advertModelList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView advertImage;
        TextView duration;
        TextView status;
        TextView amount;
        TextView remark;
        TextView time;
        TextView clickCount;
        TextView viewCount;

        public ViewHolder(@NonNull View view) {
            super(view);
            advertImage = view.findViewById(R.id.image);
            status = view.findViewById(R.id.status);
            duration = view.findViewById(R.id.duration);
            amount = view.findViewById(R.id.amount);
            remark = view.findViewById(R.id.remark);
            time = view.findViewById(R.id.timestamp);
            clickCount = view.findViewById(R.id.clicks_count);
            viewCount = view.findViewById(R.id.view_count);
        }
    }

}
