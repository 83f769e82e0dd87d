/*
 * Shows a car's fences as swipeable rows and keeps them stored as JSON in the default preferences
 * under the caller's key. It reuses the alarm row layout: the row button shows the fence title and
 * opens FenceDetailActivity for that fence. The image button asks for confirmation, removes the
 * fence, rewrites the stored list through setFences and redraws. Removals change the List object
 * passed to the constructor.
 */
package com.briravan.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import com.google.gson.Gson;
import com.briravan.R;
import com.briravan.io.model.Fence;
import com.briravan.view.SwipeRevealLayout;

import java.util.List;

public class FenceListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private Context mContext;
    private List<Fence> fenceList;
    /**
     * Must be the key the list was read from, fence_<user>_<carId>, or deletions would be written
     * under another key.
     */
    private String mKey;
    private int carId;
    private String carName;

    public static class MainListItem extends RecyclerView.ViewHolder {

        protected SwipeRevealLayout revealLayout;
        protected ImageButton infoButton;
        protected Button editButton;

        protected MainListItem(View v) {
            super(v);

            // The root of list_item_alarm must be a SwipeRevealLayout; the row is closed before a
            // dialog or the detail screen opens.
            revealLayout = (SwipeRevealLayout) v;
            infoButton = (ImageButton) v.findViewById(R.id.info_button);
            editButton = (Button) v.findViewById(R.id.edit_button);
        }
    }

    public FenceListAdapter(List<Fence> mFenceList, Context context, String key, int carid, String carname) {
        fenceList = mFenceList;
        mContext = context;
        mKey = key;
        carId = carid;
        carName = carname;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_alarm, parent, false);
        return new MainListItem(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final MainListItem mainListItem = (MainListItem) holder;

        mainListItem.editButton.setText(fenceList.get(position).title);
        mainListItem.infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mainListItem.revealLayout.close(true);
                AlertDialog alertDialog = new AlertDialog.Builder(mContext)
                        .setMessage(R.string.alert_message_deletefence)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Uses the position from bind time; after removal the full list is
                                // saved and notifyDataSetChanged rebinds every row. Deleting the
                                // last fence stores an empty JSON array rather than removing the
                                // key, so getFences then returns an empty list, not null.
                                fenceList.remove(position);
                                FenceListAdapter.setFences(mContext, fenceList, mKey);
                                notifyDataSetChanged();
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, null)
                        .create();
                alertDialog.show();
            }
        });
        mainListItem.editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mainListItem.revealLayout.close(true);
                Intent intent = new Intent(mContext, FenceDetailActivity.class);
                intent.putExtra("carid", carId);
                intent.putExtra("carname", carName);
                // Passing the fence opens FenceDetailActivity in view mode; the cast assumes Fence
                // implements Parcelable.
                intent.putExtra("fence", (Parcelable) fenceList.get(position));
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list, which getFences returns for a car with no fences, gives zero rows.
        return (null != fenceList ? fenceList.size() : 0);
    }

    /**
     * Replaces the stored value with the whole list; apply() writes in the background.
     */
    public static void setFences(Context context, List<Fence> list, String key) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        Gson gson = new Gson();
        String jsonFences = gson.toJson(list);

        editor.putString(key, jsonFences);
        editor.apply();
    }
}
