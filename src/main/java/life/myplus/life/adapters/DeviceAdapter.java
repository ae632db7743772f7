/*
 * Lists devices as buttons, each showing an AuthModel's device name. Each button carries its bound
 * model as a tag. Its click listener, set once per holder, sends a local "pair" broadcast with
 * that model's device address, which any receiver in the app registered for that action can act
 * on.
 */
package life.myplus.life.adapters;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import life.myplus.life.R;
import life.myplus.life.models.AuthModel;

public class DeviceAdapter extends RecyclerView.Adapter<DeviceAdapter.ViewHolder>{
    private List<AuthModel> model;

    public DeviceAdapter(List<AuthModel> model) {
        this.model = model;

    }



    @Override
    public DeviceAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.authdialog,parent,false);
        return new DeviceAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(DeviceAdapter.ViewHolder holder, int position) {
        AuthModel device = model.get(position);

        holder.name.setText(device.getDeviceName());
        // The tag is how the listener, created before any binding, finds the device this holder
        // shows now.
        holder.name.setTag(device);


    }

    @Override
    public int getItemCount() {
        return model.size();
    }
    class ViewHolder extends RecyclerView.ViewHolder {
        private Button name;
        public ViewHolder(View itemView) {
            super(itemView);
            final Context c = itemView.getContext();
            name = itemView.findViewById(R.id.devicename);
            name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d("clicked","true");
                    LocalBroadcastManager bm = LocalBroadcastManager.getInstance(c);

                    // Ask for pairing with the tapped device
                        AuthModel model = (AuthModel) name.getTag();

                        // Only receivers registered with LocalBroadcastManager for action "pair"
                        // get this intent; the address travels in the "device" extra.
                        Intent intent = new Intent("pair");
                        intent.putExtra("device", model.getDeviceAddress());
                        bm.sendBroadcast(intent);

                }
            });
        }

    }
}
