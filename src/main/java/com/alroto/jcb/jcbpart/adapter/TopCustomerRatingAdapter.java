/*
 * Shows Surcharge items as review rows, each with a rating bar, the review text and a "By" line
 * naming the reviewer. The constructor builds one LayoutInflater from the given Context and reuses
 * it for every row. bindHolder reads each item by position and maps ratings of zero or below to an
 * empty bar.
 */
package com.alroto.jcb.jcbpart.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.jcb.genuineparts.R;
import com.alroto.jcb.jcbpart.modal.Surcharge;

import java.util.Collections;
import java.util.List;

public class TopCustomerRatingAdapter  extends RecyclerView.Adapter {

    /**
     * Replaced by the caller's list in the constructor and read by position when binding.
     */
    List<Surcharge> ratings= Collections.emptyList();
    private LayoutInflater inflater;
    private Context context;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createHolder only ever makes RatingHolder instances.
        bindHolder((RatingHolder) holder,position);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent,viewType);
    }

    public TopCustomerRatingAdapter(Context context, List<Surcharge> ratings){
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.ratings=ratings;
    }

    public RatingHolder createHolder(ViewGroup parent, int viewType){

        // Reuses the inflater built from the constructor's context, not the parent's.
        View itemView = inflater.inflate(R.layout.top_customer_rating_row, parent, false);

        return new RatingHolder(itemView);

    }


    public void bindHolder(RatingHolder holder, int position){


        Surcharge surcharge=ratings.get(position);


        // A positive rating such as 4 shows as 4 stars; zero or a negative value shows an empty
        // bar.
        if(surcharge.getRating()>0){
            holder.ratingBar.setRating(surcharge.getRating());

        }else {
            holder.ratingBar.setRating(0);
        }

        holder.text.setText(surcharge.getReviewText());
        // The reviewer text gets a "By " prefix, so a reviewer value X shows as "By X".
        holder.name.setText("By "+ surcharge.getReviewer());



    }

    @Override
    public int getItemCount() {
        // A null list reports zero rows.
        return ratings !=null? ratings.size():0;
    }

    /**
     * Looks up the rating bar and both text views once per inflated row, so bindHolder only sets
     * values.
     */
    class RatingHolder extends RecyclerView.ViewHolder{
        RatingBar ratingBar;
        TextView text, name;
        public RatingHolder(View itemView) {
            super(itemView);
            ratingBar = (RatingBar) itemView.findViewById(R.id.top_customer_ratingbar);
            text = (TextView) itemView.findViewById(R.id.tv_customer_text);
            name = (TextView) itemView.findViewById(R.id.tv_customer_name);

        }
    }
}
