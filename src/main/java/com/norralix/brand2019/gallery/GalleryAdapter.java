/*
 * Adapter for an AdapterView that lists galleries; each row shows the gallery name, its photo
 * count and a round cover image loaded with Picasso. Rows reuse convertView when one is given and
 * are otherwise inflated from the layout id passed to the constructor.
 */
package com.norralix.brand2019.gallery;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norralix.brand2019.R;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class GalleryAdapter extends BaseAdapter {


    private Activity activity;
    private LayoutInflater inflater;
    private ArrayList<Gallery> boardArrayList;
    private int item_layout;

    public GalleryAdapter(Activity activity, ArrayList<Gallery> attendeeArrayList, int item_layout) {
        this.activity = activity;
        this.boardArrayList = attendeeArrayList;
        this.item_layout = item_layout;
        inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return this.boardArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return this.boardArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A recycled row is reused as it is; only a null convertView inflates a new one from
        // item_layout.
        if (convertView == null)
            convertView = inflater.inflate(item_layout, null);

        final CircleImageView imageBoard = (CircleImageView) convertView.findViewById(R.id.imageBoardGallery);
        final TextView nameText = (TextView) convertView.findViewById(R.id.itemNameBoardGallery);
        final TextView totalText = (TextView) convertView.findViewById(R.id.totalPhotosGallery);


        nameText.setText(boardArrayList.get(position).getName());
        // The count and the localized word are joined by a space, so a total of 12 reads as 12
        // followed by the photos string.
        totalText.setText(boardArrayList.get(position).getTotal()+" "+activity.getString(R.string.photos));



        // For an empty image URL, any load still bound to this recycled view is cancelled before
        // the placeholder is set, so an earlier gallery's cover can't arrive later and replace it;
        // getImage must not return null.
        if (boardArrayList.get(position).getImage().equals("")) {
            Picasso.get().cancelRequest(imageBoard);
            imageBoard.setImageDrawable(activity.getResources().getDrawable(R.mipmap.ic_no_photo));
        } else {
            Picasso.get().load(boardArrayList.get(position).getImage()).into(imageBoard);
        }


        return convertView;

    }


}
