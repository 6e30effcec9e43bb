/*
 * Feeds onboarding pages to a RecyclerView, one inflated page per OnboardingItem. Each bind copies
 * the item's title, description, image and background into the page and rebuilds a row of three
 * indicator dots whose highlighted dot follows the item's actual value. The dots are created with
 * the context passed to setContext, not the parent's context, so that setter has to run before the
 * first page is bound.
 */
package com.example.ganhenatela;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class OnboardingAdapter extends RecyclerView.Adapter<OnboardingAdapter.OnboardingViewHolder>{

    /**
     * The list passed in is kept as is; its size is the page count and positions index straight
     * into it.
     */
    private List<OnboardingItem> onboardingItems;
    /**
     * Used only to build the indicator ImageViews and their drawables; null until setContext is
     * called.
     */
    private Context context;

    public OnboardingAdapter(List<OnboardingItem> onboardingItems) {
        this.onboardingItems = onboardingItems;
    }

    /**
     * Must be called before binding, since setOnboardingData uses this context for every dot it
     * creates.
     */
    public void setContext(Context context){
        this.context = context;
    }

    @NonNull
    @Override
    public OnboardingViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating with attachToRoot false lets RecyclerView attach the page itself while still
        // applying the parent's layout params.
        return new OnboardingViewHolder(
                LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.item_container_onboarding,
                        parent,
                        false
                )
        );
    }

    @Override
    public void onBindViewHolder(@NonNull OnboardingAdapter.OnboardingViewHolder holder, int position) {
        // position runs from 0 to getItemCount() - 1, so each position maps to exactly one list
        // entry.
        holder.setOnboardingData(onboardingItems.get(position));
    }

    @Override
    public int getItemCount() {
        return onboardingItems.size();
    }

    /**
     * An inner rather than static class, so it can reach the adapter's context field when building
     * dots.
     */
    class OnboardingViewHolder extends RecyclerView.ViewHolder{

        private TextView textTitle, textDescription;
        private ImageView imageOnboarding;
        /**
         * linearLayout takes the item's background; linearLayoutIndicators holds the dots and is
         * refilled on each bind.
         */
        private LinearLayout linearLayoutIndicators, linearLayout;

        OnboardingViewHolder(@NonNull View itemView) {
            super(itemView);
            textTitle = itemView.findViewById(R.id.textTitle);
            textDescription = itemView.findViewById(R.id.textDescription);
            imageOnboarding = itemView.findViewById(R.id.imageOnboarding);
            linearLayout = itemView.findViewById(R.id.linearLayout);
            linearLayoutIndicators = itemView.findViewById(R.id.layoutOnboardingIndicators);
        }

        /**
         * Runs on every bind, including when a recycled holder gets a new position, so it sets
         * each view it shows instead of adding to earlier content.
         */
        void setOnboardingData(OnboardingItem onboardingItem){
            textTitle.setText(onboardingItem.getTitle());
            textDescription.setText(onboardingItem.getDescription());
            imageOnboarding.setImageResource(onboardingItem.getImage());
            linearLayout.setBackgroundResource(onboardingItem.getBackground());

            // One WRAP_CONTENT params object is shared by all three dots; each dot gets its own
            // padding of 8 pixels left and right.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );

            // The three checks each add exactly one dot, so every bind shows three. The dot
            // whose position (1 to 3) equals getActual() is active. Any other value leaves all
            // three inactive. The dots of an earlier bind of this holder are removed first.
            linearLayoutIndicators.removeAllViews();
            // With actual 2, this first check adds an inactive dot, the second check an active one
            // and the third an inactive one.
            if(onboardingItem.getActual() == 1){
                ImageView imageView = new ImageView(context);
                imageView.setImageDrawable(
                        ContextCompat.getDrawable(
                                context,
                                R.drawable.onboarding_indicator_active
                        )
                );
                imageView.setPadding(8,0,8,0);
                imageView.setLayoutParams(layoutParams);
                linearLayoutIndicators.addView(imageView);
            }else{
                ImageView imageView = new ImageView(context);
                imageView.setImageDrawable(
                        ContextCompat.getDrawable(
                                context,
                                R.drawable.onboarding_indicator_inactive
                        )
                );
                imageView.setPadding(8,0,8,0);
                imageView.setLayoutParams(layoutParams);
                linearLayoutIndicators.addView(imageView);
            }
            if(onboardingItem.getActual() == 2){
                ImageView imageView = new ImageView(context);
                imageView.setImageDrawable(
                        ContextCompat.getDrawable(
                                context,
                                R.drawable.onboarding_indicator_active
                        )
                );
                imageView.setPadding(8,0,8,0);
                imageView.setLayoutParams(layoutParams);
                linearLayoutIndicators.addView(imageView);
            }else{
                ImageView imageView = new ImageView(context);
                imageView.setImageDrawable(
                        ContextCompat.getDrawable(
                                context,
                                R.drawable.onboarding_indicator_inactive
                        )
                );
                imageView.setPadding(8,0,8,0);
                imageView.setLayoutParams(layoutParams);
                linearLayoutIndicators.addView(imageView);
            }
            // Third and last dot; no position past 3 is drawn.
            if(onboardingItem.getActual() == 3){
                ImageView imageView = new ImageView(context);
                imageView.setImageDrawable(
                        ContextCompat.getDrawable(
                                context,
                                R.drawable.onboarding_indicator_active
                        )
                );
                imageView.setPadding(8,0,8,0);
                imageView.setLayoutParams(layoutParams);
                linearLayoutIndicators.addView(imageView);
            }else{
                ImageView imageView = new ImageView(context);
                imageView.setImageDrawable(
                        ContextCompat.getDrawable(
                                context,
                                R.drawable.onboarding_indicator_inactive
                        )
                );
                imageView.setPadding(8,0,8,0);
                imageView.setLayoutParams(layoutParams);
                linearLayoutIndicators.addView(imageView);
            }
        }
    }
}
