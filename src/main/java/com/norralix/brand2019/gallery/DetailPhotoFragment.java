/*
 * Shows one gallery photo with its caption, its image and the attendee who posted it. The attendee
 * is looked up in the local event database by the id passed in the arguments. newInstance packs
 * the caption, image URL and attendee id into a Bundle, and onCreate reads them back before
 * onCreateView builds the views, so the fragment must be created through newInstance or
 * getArguments() has nothing to read. Tapping the photo opens the zoom screen. Tapping the
 * attendee block opens that attendee's detail screen, but only when the name is not empty and the
 * messages permission preference is set.
 */
package com.norralix.brand2019.gallery;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.norralix.brand2019.DetailAttendeeActivity;
import com.norralix.brand2019.R;
import com.norralix.brand2019.api.PreferencesNorralix;
import com.norralix.brand2019.dao.AttendeeDAOImplem;
import com.norralix.brand2019.dao.DAOFactory;
import com.norralix.brand2019.model.Attendee;
import com.norralix.brand2019.sqlite.EventDatabase;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class DetailPhotoFragment extends Fragment {
    private AttendeeDAOImplem attendeeDAOImplem;
    private DAOFactory daoFactory;
    private EventDatabase eventDatabase;
    private ArrayList<Attendee> attendees;

    private ImageView imageAttendee, imagePhoto, rounded_bg;
    private TextView nameAttendee, descPhoto;
    private ScrollView layoutDetail;
    private ConstraintLayout layoutAttendee;

    private Attendee attendee;

    private String photoDesc, photoImage;
    private int photoAttendee;

    /**
     * The keys "desc", "image" and "idAttendee" must match the ones read in onCreate. Arguments
     * are kept when the system recreates the fragment, which plain constructor parameters would
     * not be.
     */
    public static DetailPhotoFragment newInstance(String desc, String url, int attendee) {
        DetailPhotoFragment selectFragment = new DetailPhotoFragment();
        Bundle args = new Bundle();
        args.putString("desc", desc);
        args.putString("image", url);
        args.putInt("idAttendee", attendee);
        selectFragment.setArguments(args);
        return selectFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The values are copied into fields once per instance, so onCreateView and the click
        // handlers can use them without reading the Bundle again.
        photoDesc = getArguments().getString("desc");
        photoImage = getArguments().getString("image");
        photoAttendee = getArguments().getInt("idAttendee");

    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_detail_photo, container, false);
        eventDatabase = EventDatabase.getInstance(getActivity());
        daoFactory = new DAOFactory();
        attendeeDAOImplem = daoFactory.createAttendeeDAO();

        attendees = new ArrayList<>();

        imageAttendee = v.findViewById(R.id.detailPhotoImageAttendee);
        imagePhoto = v.findViewById(R.id.detailPhotoImage);
        nameAttendee = v.findViewById(R.id.detailPhotoName);
        descPhoto = v.findViewById(R.id.detailPhotoDesc);
        layoutDetail = v.findViewById(R.id.layoutDetailPhoto);
        layoutAttendee = v.findViewById(R.id.infoAttendeePhoto);
        rounded_bg = v.findViewById(R.id.photo_bg_white);
        // A 100-pixel corner radius on a white GradientDrawable gives the backdrop behind the
        // photo rounded corners.
        GradientDrawable shape = new GradientDrawable();
        shape.setCornerRadius(100);
        shape.setColor(getResources().getColor(R.color.white));
        rounded_bg.setBackground(shape);
        

        // The lookup runs on the UI thread. The attendee's image, name and last name drive the
        // rest of this method.
        attendee = attendeeDAOImplem.selectAttendee(eventDatabase, photoAttendee);

        descPhoto.setText(photoDesc);

        // An empty URL skips loading, because Picasso rejects an empty path. The image view then
        // keeps whatever the layout gives it.
        if (!photoImage.equals("")) {
            Picasso.get().load(photoImage).into(imagePhoto);
        }

        // An empty image string falls back to the flat avatar from resources.
        if (!attendee.getImg(getActivity()).equals("")) {
            Picasso.get().load(attendee.getImg(getActivity())).into(imageAttendee);
        } else {
            imageAttendee.setImageDrawable(getActivity().getResources().getDrawable(R.mipmap.ic_flat_avatar));

        }


        imagePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), DetailPhotoZoomActivity.class);
                // The page index comes from a static field of DetailPhotoActivity, so this
                // fragment relies on being shown inside that activity's pager.
                intent.putExtra("index", DetailPhotoActivity.viewPagerDetail.getCurrentItem());
                intent.putExtra("url_photo", photoImage);
                startActivity(intent);
            }
        });

        // An empty name is treated as a deleted user. No click handler is set, and the fixed
        // user-deleted label is shown in place of the name.
        if (!attendee.getName(getContext()).equals("")) {
            layoutAttendee.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Without the messages permission, the tap does nothing.
                    if (!PreferencesNorralix.getPermsMessages(getActivity())) {
                        return;
                    } else {
                        // The detail screen takes a list and an index, so the one attendee is
                        // wrapped in a one-item list at index 0, with "single" set to 1.
                        attendees.clear();
                        attendees.add(attendee);

                        Intent inten = new Intent(getActivity(), DetailAttendeeActivity.class);
                        inten.putExtra("listaAttendees", attendees);
                        inten.putExtra("indexAttendee", 0);
                        inten.putExtra("single",1);
                        startActivity(inten);
                    }
                }
            });

            nameAttendee.setText(attendee.getName(getActivity())+" "+attendee.getLastName(getContext()));
        } else {
            nameAttendee.setText(getResources().getString(R.string.user_deleted));
        }




        return v;
    }

}
