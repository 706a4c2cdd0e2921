/*
 * Renders Booking items as two card layouts chosen by getType, which both getItemViewType and
 * onBindViewHolder read. Type 1 gets a titled card whose tap opens the item's link in a video
 * dialog, and type 2 gets a text card with no click handling. onCreateViewHolder captures the
 * parent's Context, which Glide and showVideoDialog need, so binding depends on a holder having
 * been created first. showVideoDialog escapes the link and embeds it in an iframe. It shows the
 * result in a JavaScript-enabled WebView inside a full-screen dialog with a progress bar.
 */
package com.alroto.jcb.jcbpart.adapter;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.Glide;
import com.jcb.genuineparts.R;
import com.alroto.jcb.jcbpart.modal.Booking;
import com.alroto.jcb.jcbpart.widget.LoadingDialog;

import java.util.List;

public class TestimonialAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Assigned from the parent view in onCreateViewHolder; the binding code and the video dialog
     * use it.
     */
    private Context context;
    private List<Booking> testimonials;
    LoadingDialog loader=null;

    /**
     * Only the list is stored here; the context comes from onCreateViewHolder.
     */
    public TestimonialAdapter(Context context, List<Booking> testimonials){
        this.testimonials = testimonials;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // These cases must match those in onCreateViewHolder, because each branch casts the holder
        // to the type created for that same type number.
        switch (testimonials.get(position).getType()){

            case 1:

                ((TitledTestimonialHolder)holder).title.setText(testimonials.get(position).getHeading());
                ((TitledTestimonialHolder)holder).description.setText("\" "+testimonials.get(position).getDescription()+" \"");
                ((TitledTestimonialHolder)holder).name.setText(testimonials.get(position).getName());
                // Built as city, comma, state with no space: a city "Pune" and state "MH" give
                // "Pune,MH". A null part appears as the text "null", which is how StringBuilder
                // appends null.
                StringBuilder address=new StringBuilder();

                address.append(testimonials.get(position).getCity()).append(",").append(testimonials.get(position).getState());

                ((TitledTestimonialHolder)holder).address.setText(address.toString());

                // No placeholder is set, so the view shows nothing until the thumbnail loads.
                Glide.
                        with(context).
                        load(testimonials.get(position).getThumbnail()).
                        diskCacheStrategy(DiskCacheStrategy.ALL).
                        into(((TitledTestimonialHolder)holder).thumb);

                /*
                * Binding ClickListener for each row. it opens the video in a dialog.
                * */


                ((TitledTestimonialHolder)holder).container.setTag(testimonials.get(position));

                ((TitledTestimonialHolder)holder).container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The Booking is read from the tag at click time, so a recycled card opens
                        // the link of the item it currently shows.
                        Booking booking = (Booking) view.getTag();
                        showVideoDialog(booking.getLink());
                    }
                });

                break;

            // Type 2 rows have no title and no click listener.
            case 2:

                ((TextTestimonialHolder)holder).description.setText("\" "+testimonials.get(position).getDescription()+" \"");
                ((TextTestimonialHolder)holder).name.setText(testimonials.get(position).getName());
                StringBuilder loc =new StringBuilder();

                loc.append(testimonials.get(position).getCity()).append(",").append(testimonials.get(position).getState());

                ((TextTestimonialHolder)holder).address.setText(loc.toString());

                Glide.
                        with(context).
                        load(testimonials.get(position).getThumbnail()).
                        diskCacheStrategy(DiskCacheStrategy.ALL).
                        into(((TextTestimonialHolder)holder).thumb);

                break;

            // Other types get the empty placeholder view from onCreateViewHolder, so nothing is
            // bound.
            default:
                break;

        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder=null;

        // Context and loader are refreshed from each parent. The context captured here is the one
        // Glide and showVideoDialog use.
        context=parent.getContext();
        loader=new LoadingDialog(context);


        // viewType comes from getItemViewType, that is, the status. Only 1 and 2 get a row layout;
        // any other status gets an empty view, so its row is skipped.
        switch (viewType){

            case 1:

                View titledItemView = LayoutInflater.
                        from(context).
                        inflate(R.layout.testimonial_row_single, parent, false);
                 holder = new TitledTestimonialHolder(titledItemView);

                 break;

            case 2:

                View textItemView = LayoutInflater.
                        from(context).
                        inflate(R.layout.text_testimonial_row_single, parent, false);
                 holder = new TextTestimonialHolder(textItemView);

                 break;

            default:
                // ViewHolder is abstract, so an empty anonymous subclass wraps a blank View.
                holder = new RecyclerView.ViewHolder(new View(context)) {};
                break;

        }

        return holder;
    }

    @Override
    public int getItemCount() {
        // The list must be non-null here; this adapter does not guard against null.
        return testimonials.size();
    }

    @Override
    public int getItemViewType(int position) {

        // The type doubles as the view type, so its value picks the layout in onCreateViewHolder.
        return testimonials.get(position).getType();
    }

    /**
     * Holds the views of the titled layout, including the card that receives the click listener.
     */
    public class TitledTestimonialHolder extends RecyclerView.ViewHolder {

        private ImageView thumb;
        private TextView title;
        private TextView description;
        private TextView name;
        private TextView address;
        private CardView container;

        public TitledTestimonialHolder(View itemView) {
            super(itemView);
            container = (CardView) itemView.findViewById(R.id.cvTestimonialContainer);
            thumb = (ImageView) itemView.findViewById(R.id.ivImageThumb);
            title = (TextView) itemView.findViewById(R.id.tvTitle);
            description = (TextView) itemView.findViewById(R.id.tvDescription);
            name = (TextView) itemView.findViewById(R.id.tvName);
            address = (TextView) itemView.findViewById(R.id.tvAddress);

        }
    }

    /**
     * Same views as the titled holder minus the title, bound to the text-only layout.
     */
    public class TextTestimonialHolder extends RecyclerView.ViewHolder {

        private ImageView thumb;
        private TextView description;
        private TextView name;
        private TextView address;
        private CardView container;

        public TextTestimonialHolder(View itemView) {
            super(itemView);
            container = (CardView) itemView.findViewById(R.id.cvTestimonialContainer);
            thumb = (ImageView) itemView.findViewById(R.id.ivImageThumb);
            description = (TextView) itemView.findViewById(R.id.tvDescription);
            name = (TextView) itemView.findViewById(R.id.tvName);
            address = (TextView) itemView.findViewById(R.id.tvAddress);

        }
    }

    /*
    * Helper method to bind data to the UI components for showing video in a dialog.
    *
    * */


    private void showVideoDialog(String urlLink){

        // A new dialog is built for each tap, using the context captured in onCreateViewHolder.
        final Dialog dialog = new Dialog(context);

        // Inflated with no parent; setContentView below attaches it to the dialog.
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_show_video, null);

        // A transparent window background plus MATCH_PARENT on both sides lets the dialog
        // fill the screen, showing only the layout's own background.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        ((ImageView)dialogView.findViewById(R.id.ivClose)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // The WebView and the progress bar come from the dialog layout, so both must exist in it
        // under these ids.
        WebView webView = (WebView) dialogView.findViewById(R.id.wvVideo);
        final ProgressBar progressBar = (ProgressBar) dialogView.findViewById(R.id.progressBar);

        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // WebChromeClient reports progress from 0 to 100. The bar stays visible below 100
                // and hides at 100.
                progressBar.setProgress(newProgress);
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                }

            }
        });

        // escape the link so it cannot break out of the src attribute
        String safeLink = String.valueOf(urlLink).replace("&", "&amp;").replace("'", "&apos;")
                .replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");

        // A fixed 290 by 200 iframe holds the link inside single quotes, which is why the escape
        // step above also converts apostrophes.
        String url ="<html><body style=\"background-color: transparent; width:100% height:100%\"><iframe width=\"290\" height=\"200\" allowtransparency=\"true\" src='"
                + safeLink + "' frameborder=\"0\" allowfullscreen></iframe><body></html>";

        // Returning false keeps navigation inside this WebView instead of handing links to another
        // app.
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }

        });

        // JavaScript is switched on for the page loaded into the iframe.
        webView.getSettings().setJavaScriptEnabled(true);

        // The HTML string is loaded directly, so no page is fetched for the outer document, only
        // for the iframe source.
        webView.loadData(url, "text/html", "utf-8");

        // The content is attached before show so the dialog opens with the video layout in place.
        dialog.setContentView(dialogView);

        dialog.show();

    }


}
