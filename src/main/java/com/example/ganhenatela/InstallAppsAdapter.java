/*
 * Binds each App to an item_app row: its name, its points in the R.string.points format, and an
 * icon that Picasso loads from a fixed host followed by the app's icon path. Tapping a row opens
 * InstallAppActivity with the app id as the APP_ID extra. The adapter keeps a reference to the
 * list it is handed, and getItemCount reads that list's size.
 */
package com.example.ganhenatela;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.example.ganhenatela.models.App;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class InstallAppsAdapter extends RecyclerView.Adapter<InstallAppsAdapter.ViewHolder>  {
    private ArrayList<App> items;
    private Context context;

    public InstallAppsAdapter(Context context, ArrayList<App> items) {

        this.context = context;
        this.items = items;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The adapter's own context is used for inflation, and the same context is used to start
        // activities on a row tap.
        LayoutInflater inflater = LayoutInflater.from(this.context);
        View view = inflater.inflate(R.layout.item_app, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final App app = items.get(position);

        holder.tvName.setText(app.getName());
        // The points value is passed as the format argument of the R.string.points resource.
        holder.tvPoints.setText(context.getString(R.string.points, app.getPoints()));
        // The icon load is posted as a separate message on the main looper, so it runs after this
        // bind returns and not inside it.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The URL is the fixed host followed by getIcon_dir(), so the icon path must begin
                // with its own slash.
                Picasso.get().load("https://api4.app.example" + app.getIcon_dir()).into(holder.ivIcon);
            }
        });

        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, InstallAppActivity.class);
                // InstallAppActivity reads the app under the APP_ID key, so the key and the id
                // type have to match on both sides.
                intent.putExtra("APP_ID", app.getId());
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Looks up the four row views once per inflated row, so rebinding only sets values and does
     * not search the layout again.
     */
    public static class ViewHolder extends  RecyclerView.ViewHolder {
        private final TextView tvName;
        private final TextView tvPoints;
        private final ImageView ivIcon;
        private final ConstraintLayout container;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            tvName = itemView.findViewById(R.id.tvNameApp);
            ivIcon = itemView.findViewById(R.id.ivIconApp);
            container = itemView.findViewById(R.id.containerApp);
            tvPoints = itemView.findViewById(R.id.tvPoints);
        }
    }
}
