/*
 * Lists an exhibitor's booth locations, each row showing the booth name and a small square cut
 * from the floor plan with a pin drawn at the booth's spot. Binding loads the floor plan bitmap,
 * draws the pin onto a full-size copy with getCombinedBitmap, then crops a 200 by 200 pixel square
 * around the pin with zoomInImage. Tapping a row's name opens FloorPlanFragment with the booth's
 * declared coordinates and the event id. Text fields use the literal string "null" for missing
 * values.
 */
package com.quaverix.isi.activity_v2;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.quaverix.isi.LocalVariable_V2;
import com.quaverix.isi.R;
import com.quaverix.isi.util.ImageLoader;
import com.quaverix.isi.view.AdapterAnimation;

import java.util.ArrayList;

public class ExhibitorListingBoothLocationAdapter extends RecyclerView.Adapter<ExhibitorListingBoothLocationAdapter.ViewHolder> {
    private Activity activity;
    private ArrayList<LocalVariable_V2.boothLocationObj> boothLocationObjs;
    private String eventId;

    /**
     * Keeps the caller's list itself rather than a copy, so later changes to it show in the rows
     * once the adapter is notified.
     */
    ExhibitorListingBoothLocationAdapter(ArrayList<LocalVariable_V2.boothLocationObj> boothLocationObjs, String eventId, Activity activity){
        this.boothLocationObjs = boothLocationObjs;
        this.eventId = eventId;
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        if(boothLocationObjs != null){
            return boothLocationObjs.size();
        }else{
            return 0;
        }
    }

    static class ViewHolder extends RecyclerView.ViewHolder{
        TextView textViewSubBoothName;
        LinearLayout linearLayoutSubBoothName;
        ImageView imageViewBoothLocation;
        Context mContext;
        ImageLoader imageLoader;

        ViewHolder(View view, Activity activity, String eventId, ArrayList<LocalVariable_V2.boothLocationObj> boothLocationObjs){
            super(view);

            mContext = view.getContext();
            imageLoader = new ImageLoader(mContext);
            textViewSubBoothName = view.findViewById(R.id.exhibitor_listing_detail_sub_booth_name_text_view);
            linearLayoutSubBoothName = view.findViewById(R.id.exhibitor_listing_detail_sub_booth_name_linear_layout);
            imageViewBoothLocation = view.findViewById(R.id.floor_plan_image_view);
            linearLayoutSubBoothName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Returns early when the holder has no adapter position, for example while its
                    // row is being removed.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    LocalVariable_V2.boothLocationObj boothLocationObj = boothLocationObjs.get(getAdapterPosition());
                    // Only booths with a floor plan id and both coordinates open the plan. The
                    // coordinates are parsed as whole numbers, so any other text throws
                    // NumberFormatException.
                    if(!boothLocationObj.floorPlanId.equals("null")) {
                        if (!boothLocationObj.coX.equals("null") && !boothLocationObj.coY.equals("null")) {
                            // The view's context is cast to AppCompatActivity to reach its
                            // fragment manager, so the list must be shown inside one. The back
                            // stack entry lets Back return here.
                            Fragment fragment = new FloorPlanFragment();
                            Bundle bundle = new Bundle();
                            bundle.putInt("boothPinXPos", Integer.parseInt(boothLocationObj.coX));
                            bundle.putInt("boothPonYPos", Integer.parseInt(boothLocationObj.coY));
                            bundle.putString("eventId", eventId);
                            fragment.setArguments(bundle);
                            ((AppCompatActivity) mContext).getSupportFragmentManager().beginTransaction().replace(R.id.event_detail_fragment_container, fragment).addToBackStack(null).commit();
                        }
                    }
                }
            });
        }
    }

    @Override
    @NonNull
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates the cell layout from xml when needed
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.exhibitor_listing_booth_location_adapter,
                parent, false),activity,eventId,boothLocationObjs);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Gets the item at the current position and sets it in the viewholder, so it can be shown.
        holder.textViewSubBoothName.setText(boothLocationObjs.get(position).name);
        // Rows whose floor plan URL is "null" have their image cleared, so a recycled row does not
        // keep another booth's plan.
        if(!boothLocationObjs.get(position).floorPlanURL.equals("null")){
            Bitmap bitmap = holder.imageLoader.getImageBitmap(boothLocationObjs.get(position).floorPlanURL);
            // The pin is scaled to 40 by 40, the size getCombinedBitmap assumes when centering it.
            Bitmap pinBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(holder.mContext.getResources(), R.drawable.booth_mark), 40, 40, true);
            // Width, height and coordinates are parsed from text, so non-numeric values throw
            // NumberFormatException.
            int width = Integer.parseInt(boothLocationObjs.get(position).floorPlanWidth);
            int height = Integer.parseInt(boothLocationObjs.get(position).floorPlanHeight);
            int coX = Integer.parseInt(boothLocationObjs.get(position).coX);
            int coY = Integer.parseInt(boothLocationObjs.get(position).coY);
            bitmap = getCombinedBitmap(bitmap,pinBitmap,width, height, coX, coY);
            // The booth point is rescaled the same way getCombinedBitmap scales it, so the crop is
            // centered where the pin points. With a 1500-pixel-wide image and a declared width of
            // 1000, coX 400 becomes 600.
            bitmap = zoomInImage(bitmap, (int) (coX * (float) bitmap.getWidth() / width), (int) (coY * (float) bitmap.getHeight() / height), 1.0f);
            holder.imageViewBoothLocation.setImageBitmap(bitmap);
        }else{
            holder.imageViewBoothLocation.setImageDrawable(null);
        }
    }

    @Override
    public void onViewAttachedToWindow(@NonNull ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // Here you apply the animation when the view is attached
        AdapterAnimation.setAnimationIn(holder.linearLayoutSubBoothName, holder.mContext);

    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * Converts the booth position from declared floor plan units into pixels of the downloaded
     * image and draws the pin there. Example: a 1500 by 750 image declared as 1000 by 500, with
     * the booth at (400, 200), gives ratios of 1.5 and the point (600, 300).
     */
    public Bitmap getCombinedBitmap(Bitmap downloadedBitmap, Bitmap pinBitmap, int backgroundImageWidth, int backgroundImageHeight, int backgroundImageXPos, int backgroundImageYPos) {
        int downloadedBitmapWidth = downloadedBitmap.getWidth();
        int downloadedBitmapHeight = downloadedBitmap.getHeight();

        int pinBitmapWidth = 40;
        int pinBitmapHeight = 40;

        // Ratio between the downloaded image and the declared floor plan size
        float bitmapRadioWidth = (float) downloadedBitmapWidth / backgroundImageWidth;
        // This is float division, so 1500/1000 gives 1.5. A declared width or height of 0 gives
        // a non-finite ratio.
        float bitmapRadioHeight = (float) downloadedBitmapHeight / backgroundImageHeight;
        float backgoundImageXPos = backgroundImageXPos * bitmapRadioWidth;
        float backgoundImageYPos = backgroundImageYPos * bitmapRadioHeight;

        Bitmap bitmap = null;
        try {
            bitmap = Bitmap.createBitmap(downloadedBitmapWidth, downloadedBitmapHeight, Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(bitmap);

            canvas.drawBitmap(downloadedBitmap, 0f, 0f, null);

            // The pin's left edge sits half a pin left of the point and its top a full pin above
            // it, so its bottom center lands on the booth. For point (600, 300) that is left 580,
            // top 260.
            canvas.drawBitmap(pinBitmap,  backgoundImageXPos - (pinBitmapWidth / 2), backgoundImageYPos - pinBitmapHeight ,null);

        } catch (Exception e) {
            // If creating the bitmap fails, the result stays null. If drawing fails, the bitmap is
            // returned as drawn so far.
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Cuts a 200 by 200 square centered on the given pixel, scales it by zoomFactor into the top
     * left of a full-size bitmap, then copies that corner into a 200 by 200 result. For point
     * (600, 300), the source square spans 500 to 700 across and 200 to 400 down.
     */
    public Bitmap zoomInImage(Bitmap originalBitmap, int backgoundImageXPos, int backgoundImageYPos, float zoomFactor) {

        int imageWidth = originalBitmap.getWidth();
        int imageHeight = originalBitmap.getHeight();

        int resizeScale = 200;

        //Create a new Bitmap for the zoomed-in image
        Bitmap zoomedBitmap = null;
        try {
            zoomedBitmap = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);

            // Create a Rect object representing the visible portion of the original image
            Rect src = new Rect();
            src.top = backgoundImageYPos - 100;
            src.left = backgoundImageXPos - 100;
            src.right = backgoundImageXPos + 100;
            src.bottom = backgoundImageYPos + 100;

            // Create a Rect object representing the zoomed-in image dimensions
            Rect dest = new Rect();
            dest.left = 0;
            dest.top = 0;
            // With zoomFactor 1.0 the destination is the same 200 by 200 as the source. Larger
            // factors enlarge the square, but only its top-left 200 by 200 reaches the result.
            dest.right = (int) (src.width() * zoomFactor);
            dest.bottom = (int) (src.height() * zoomFactor);

            // Draw the zoomed-in image on the new Bitmap
            Canvas canvas = new Canvas(zoomedBitmap);
            canvas.drawBitmap(originalBitmap, src, dest, null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        Bitmap finalBitmap = null;

        try {
            // Copies the top-left resizeScale square of the zoomed bitmap into the result, which
            // is returned even if this copy fails.
            finalBitmap = Bitmap.createBitmap(resizeScale, resizeScale, Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(finalBitmap);
            canvas.drawBitmap(zoomedBitmap, 0f, 0f, null);
        } catch (Exception ex) {
        }

        return finalBitmap;
    }
}
