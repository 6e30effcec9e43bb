/*
 * Binds a list of History records to RecyclerView rows, each showing a month and a signed point
 * total. The list is kept by reference, so rows reflect whatever the caller's list holds at bind
 * time.
 */
package com.example.ganhenatela;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.ganhenatela.models.History;

import java.util.ArrayList;

public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.ViewHolder> {
    private Context context;
    private ArrayList<History> items;

    public HistoryAdapter(Context context, ArrayList<History> items) {
        this.context = context;
        this.items = items;
    }

    @NonNull
    @Override
    public HistoryAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_history, parent, false);
        return new HistoryAdapter.ViewHolder(view);
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void onBindViewHolder(@NonNull HistoryAdapter.ViewHolder holder, int position) {
        History data = items.get(position);
        holder.tvMonth.setText(data.getMonth());

        // Only a positive total gets a sign: a rescue gets "- " and anything else "+ ", so 50
        // points reads "- 50" or "+ 50", while zero or less shows just "-".
        if(data.getPoints() > 0){
            String prefix = data.getRescue() ? "- " : "+ ";
            holder.tvPoints.setText(prefix + data.getPoints().toString());
        } else {
            holder.tvPoints.setText("-");
        }
        // The color depends only on the rescue flag, even when the text is "-", so a rescue row
        // with no points is still orange.
        holder.tvPoints.setTextColor(context.getResources().getColor(data.getRescue() ? R.color.orange_gt : R.color.green_gt));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Holds the two text views so they are looked up once per row view, not on every bind.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView tvMonth;
        private final TextView tvPoints;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tvMonth = itemView.findViewById(R.id.tvMonth);
            tvPoints = itemView.findViewById(R.id.tvPoints);
        }
    }
}
