/*
 * Feeds a RecyclerView with photo cards showing the picture, its like count, the like state, and
 * the person who posted it. Each bind looks up that person in the attendee table by the photo's
 * user id and shows either their loaded image or the first letter of their name on a tinted
 * circle. bind on the view holder passes taps back to the caller's listener with the tapped Photo.
 */
package com.norralix.brand2019.gallery;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norralix.brand2019.R;
import com.norralix.brand2019.api.PreferencesNorralix;
import com.norralix.brand2019.dao.AttendeeDAOImplem;
import com.norralix.brand2019.dao.DAOFactory;
import com.norralix.brand2019.model.Attendee;
import com.norralix.brand2019.sqlite.EventDatabase;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class PhotosGalleryAdapter extends RecyclerView.Adapter<PhotosGalleryAdapter.MyViewHolder> {

    private Context mContext ;
    private List<Photo> images;
    /**
     * Called with the tapped Photo from the click handler set in MyViewHolder.bind.
     */
    private final PhotosGalleryAdapter.OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(Photo item);
    }

    public PhotosGalleryAdapter(Context mContext, List<Photo> images, final PhotosGalleryAdapter.OnItemClickListener listener) {
        this.mContext = mContext;
        this.images = images;
        this.listener = listener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // infate the item Layout
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_feed_photos, viewGroup, false);
        MyViewHolder vh = new MyViewHolder(v); // pass the view to View Holder
        return vh;
    }

    @Override
    public void onBindViewHolder(PhotosGalleryAdapter.MyViewHolder myViewHolder, int i) {

        // The click handler is reset on each bind so it captures the photo now shown in this
        // recycled holder.
        myViewHolder.bind(images.get(i), listener);

        // The attendee for the photo's user id is read from the database on every bind, on the
        // main thread.
        EventDatabase eventDatabase = EventDatabase.getInstance(mContext);
        DAOFactory daoFactory = new DAOFactory();
        AttendeeDAOImplem attendeeDAOImplem = daoFactory.createAttendeeDAO();
        ArrayList<Attendee> attendees = new ArrayList<Attendee>();

        myViewHolder.attendee = attendeeDAOImplem.selectAttendee(eventDatabase, images.get(i).getUser());
        // Appending "" makes the count a string; setText with a plain int would treat it as a
        // string resource id.
        myViewHolder.likes.setText(images.get(i).getLikes() + "");

        // A my_like of 1 shows the filled icon; any other value shows the outline.
        if(images.get(i).getMy_like() == 1){
            myViewHolder.likes_image.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_like_board));
        }else{
            myViewHolder.likes_image.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_favorite_border_black_24dp));

        }

        // With an empty image string, the pending Picasso load is cancelled so a recycled holder
        // does not receive an earlier photo, and the view is cleared.
        if(!images.get(i).getImage().equals("")){

            // load image from the internet using Picasso
            Picasso.get().load(images.get(i).getImage()).into(myViewHolder.thumbnail);
        }else{
            Picasso.get().cancelRequest(myViewHolder.thumbnail);
            myViewHolder.thumbnail.setImageDrawable(null);
        }

        GradientDrawable shape =  new GradientDrawable();
        shape.setCornerRadius( 30 );
        shape.setColor(mContext.getResources().getColor(R.color.white));

        // A non-empty attendee image hides the letter badge and loads the image into the circular
        // view; otherwise the badge shows instead.
        if(!myViewHolder.attendee.getImg(mContext).equals("")){
            myViewHolder.photoAttendee.setVisibility(View.VISIBLE);
            myViewHolder.noImage.setVisibility(View.GONE);
            Picasso.get().load(myViewHolder.attendee.getImg(mContext)).into(myViewHolder.photoAttendee);

        }else{
            myViewHolder.photoAttendee.setVisibility(View.GONE);
            myViewHolder.noImage.setVisibility(View.VISIBLE);
            if(!myViewHolder.attendee.getName(mContext).equals("")){
                // The badge shows the first character of the name, so "Ana" gives "A"; an empty
                // name shows "-".
                String firstWord = String.valueOf(myViewHolder.attendee.getName(mContext).charAt(0));
                myViewHolder.noImage.setText(firstWord);
            }else{
                myViewHolder.noImage.setText("-");
            }


            // Get the background drawable
            GradientDrawable drawable = (GradientDrawable) myViewHolder.noImage.getBackground();

            // Assign the color
            drawable.setColor(PreferencesNorralix.getColor(mContext));

            // Apply the updated drawable
            myViewHolder.noImage.setBackground(drawable);

        }

        myViewHolder.attendee = attendeeDAOImplem.selectAttendee(eventDatabase, images.get(i).getUser());

        // An empty first name shows the user_deleted string; otherwise first and last name are
        // joined with a space.
        if(!myViewHolder.attendee.getName(mContext).equals("")){
            myViewHolder.name.setText(myViewHolder.attendee.getName(mContext) + " " + myViewHolder.attendee.getLastName(mContext));

        }else{
            myViewHolder.name.setText(mContext.getResources().getString(R.string.user_deleted));
        }

    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {


        LinearLayout mConstraintLayout;
        ImageView thumbnail;
        CircleImageView photoAttendee;
        TextView name;
        TextView likes;
        ImageView likes_image;
        TextView noImage;

        /**
         * Set in onBindViewHolder to the attendee found for the bound photo's user id.
         */
        Attendee attendee;

        public MyViewHolder(View view) {
            super(view);

            mConstraintLayout = (LinearLayout) view.findViewById(R.id.constraintPhoto);
            thumbnail = (ImageView) view.findViewById(R.id.feed_photo_photo);
            photoAttendee = (CircleImageView) view.findViewById(R.id.feed_photo_photoAttendee);
            name = (TextView) view.findViewById(R.id.feed_photo_name);

            mConstraintLayout = (LinearLayout) view.findViewById(R.id.infoAttendeePhoto);
            noImage = (TextView) view.findViewById(R.id.noImage);

            likes = (TextView) view.findViewById(R.id.feed_photo_likes);
            likes_image = (ImageView) view.findViewById(R.id.feed_photos_likes_image);


        }

        /**
         * Replaces any earlier click listener so a tap reports the item bound most recently.
         */
        public void bind(final Photo item, final PhotosGalleryAdapter.OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    listener.onItemClick(item);
                }
            });
        }

    }

}
