/*
 * Binds permission names to list rows and colours each row by whether the permission is granted
 * right now. onCreateViewHolder inflates a row and keeps its two text views in the holder, and
 * onBindViewHolder fills them and sets the click handler. The permission list and listener are
 * given once in the constructor and only read afterwards.
 */
package com.syrovia.view.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.syrovia.common.PermissionUtils;
import com.syrovia.view.ItemOnClickListner;
import com.syrovia.view.R;

import java.util.List;

/**
 * Rows of the permission screen: each permission's name and whether it is granted ("enabled" in
 * green, "not enabled" in red). A tap on a row goes to the click listener. The state is read at
 * every bind, so notifyDataSetChanged shows changes made meanwhile.
 */
public class PermissionAdapter extends RecyclerView.Adapter<PermissionAdapter.ViewHolder> {
    protected final Context context;
    protected final List<String> permissions;
    protected final ItemOnClickListner listener;

    public PermissionAdapter(Context context, List<String> permissions, ItemOnClickListner listener) {
        this.context = context;
        this.permissions = permissions;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with the parent but not attached, so the row gets layout params for the
        // RecyclerView.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.permission_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        String permission = permissions.get(position);
        // Checked on every bind, never cached.
        boolean granted = ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
        holder.nameView.setText(PermissionUtils.getPermissionName(permission));
        holder.stateView.setText(granted ? R.string.DzCommon_enable : R.string.DzCommon_not_enabled);
        holder.stateView.setTextColor(context.getResources().getColor(granted ? R.color.DZ_GREEN_COLOR : R.color.iOS_image_red));
        // The position is read at tap time, so it can be RecyclerView.NO_POSITION when the row is
        // no longer bound; the permission is the one captured at bind. The listener is called
        // without a null check, so it must not be null.
        holder.itemView.setOnClickListener(v -> listener.onItemClick(v, holder.getAdapterPosition(), permission));
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows, so onBindViewHolder is never reached with it.
        return permissions == null ? 0 : permissions.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView nameView;
        final TextView stateView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.permission_item_name);
            stateView = itemView.findViewById(R.id.permission_item_state);
        }
    }
}
