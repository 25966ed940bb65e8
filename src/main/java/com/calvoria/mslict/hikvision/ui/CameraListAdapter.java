/*
 * Backs the camera list with an in-memory list of HikDevice entries, which the activity fills
 * through clearAll and addItem. getView reuses row views through a ViewHolder kept as the row's
 * tag. It then binds either a camera row (camera icon, name, camera number, visible play button)
 * or a device row (device icon, name, "type,version" text, hidden play button). The play button
 * carries its HikDevice as a tag, so one shared listener can hand it to
 * CameraListActivity.onPlayCameraDev.
 */
package com.calvoria.mslict.hikvision.ui;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvoria.mslict.R;
import com.calvoria.mslict.hikvision.HikDevice;
import com.videogo.openapi.bean.EZCameraInfo;
import com.videogo.openapi.bean.EZDeviceInfo;

import java.util.ArrayList;

public class CameraListAdapter extends BaseAdapter {
    static final String TAG = CameraListAdapter.class.getSimpleName();
    private CameraListActivity activity;

    private LayoutInflater inflater;
    private ArrayList<HikDevice> camList = new ArrayList<HikDevice>();

    public CameraListAdapter(Activity activity) {
        // The cast throws ClassCastException if any other activity type is passed, so only
        // CameraListActivity can create this adapter.
        this.activity = (CameraListActivity) activity;
        this.inflater = LayoutInflater.from(activity);
    }

    public void setData(ArrayList<HikDevice> data) {
        // The given list replaces the current one by reference, so later clearAll and addItem
        // calls act on the caller's list.
        this.camList = data;
    }

    public void clearAll() { this.camList.clear(); }

    public void addItem(HikDevice dev) {
        this.camList.add(dev);
    }

    @Override
    public int getCount() {
        return camList.size();
    }

    @Override
    public Object getItem(int position) {
        return camList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    private View.OnClickListener lsnOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // activity is set only by the constructor's cast, so this guard covers a null activity
            // being passed in.
            if (activity == null) return;

            // The tag is the HikDevice that getView stored on the play button for this row.
            HikDevice camdev = (HikDevice) v.getTag();
            switch (v.getId()) {
                case R.id.cam_play:
                    activity.onPlayCameraDev(camdev);
                    break;
                default:
                    Log.d(TAG, "TODO: no action on click.");
                    break;
            }
        }
    };

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // ArrayList.get throws for a position outside 0..getCount()-1.
        HikDevice camdev = camList.get(position);

        if (camdev == null)
            return null;

        // A new row gets its views looked up once and cached in the holder; a recycled row reuses
        // the holder from its tag.
        if (convertView == null) {
            ViewHolder viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.camera_item, null);
            viewHolder.image = (ImageView) convertView
                    .findViewById(R.id.cam_image);
            viewHolder.title = (TextView) convertView
                    .findViewById(R.id.cam_title);
            viewHolder.info = (TextView) convertView
                    .findViewById(R.id.cam_info);
            viewHolder.play = (ImageView) convertView
                    .findViewById(R.id.cam_play);
            convertView.setTag(viewHolder);
        }


        ViewHolder holder = (ViewHolder) convertView.getTag();
        // Each branch sets the icon, title, info and play button, so a recycled row keeps nothing
        // from the row type it showed before.
        switch (camdev.type) {
            case EzvizCamera:
            {
                EZCameraInfo cam = camdev.getCameraInfo();

                holder.image.setImageResource(R.drawable.hik_ipc);
                holder.image.setVisibility(View.VISIBLE);
                holder.title.setText(cam.getCameraName());
                // The info line shows the camera number, for example "1".
                holder.info.setText(String.valueOf(cam.getCameraNo()));

                holder.play.setVisibility(View.VISIBLE);
                holder.play.setOnClickListener(lsnOnClick);
                break;
            }
            case EzvizDevice:
            {
                EZDeviceInfo dev = camdev.getDeviceInfo();

                holder.image.setImageResource(R.drawable.hik_nvr);
                holder.image.setVisibility(View.VISIBLE);
                holder.title.setText(dev.getDeviceName());
                // Example: type "X" and version "2.0" give the info text "X,2.0".
                holder.info.setText(dev.getDeviceType() + "," + dev.getDeviceVersion());

                // INVISIBLE keeps the button's space in the layout. The listener is removed so a
                // row recycled from a camera row cannot start playback.
                holder.play.setVisibility(View.INVISIBLE);
                holder.play.setOnClickListener(null);
                break;
            }
            default:
                break;
        }
        // The tag is set for both row types, so it always matches the row's current entry.
        holder.play.setTag(camdev);
        return convertView;
    }

    /**
     * Caches the four child views of a row, so binding does not repeat findViewById.
     */
    class ViewHolder {
        protected ImageView image;
        protected TextView title;
        protected TextView info;
        protected ImageView play;
    }
}
