/*
 * Shows one gallery photo with its caption, poster and like count, and lets the user like or
 * unlike it through a POST to the events API. The Photo arrives in the arguments. onCreateView
 * first refreshes its likes and my_like from GalleryActivity.photoArrayList. A tap on the heart
 * calls likePhoto, whose Volley response goes to parseJSONlikePhoto and, when error is 0, on to
 * clickLikePhoto. That method flips my_like, adjusts the count and writes both into
 * GalleryActivity.photoArrayList. When DetailPhotoActivity.idGallery is set, it also updates the
 * matching gallery in MapGalleryFragment.galleryArrayList and stores that gallery in the local
 * database.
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

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.norralix.brand2019.DetailAttendeeActivity;
import com.norralix.brand2019.R;
import com.norralix.brand2019.api.PreferencesNorralix;
import com.norralix.brand2019.dao.AttendeeDAOImplem;
import com.norralix.brand2019.dao.DAOFactory;
import com.norralix.brand2019.model.Attendee;
import com.norralix.brand2019.singleton.VolleySingleton;
import com.norralix.brand2019.sqlite.EventDatabase;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DetailPhotoLikeFragment extends Fragment {
    private AttendeeDAOImplem attendeeDAOImplem;
    private GalleryDAOImplem galleryDAOImplem;
    private DAOFactory daoFactory;
    private EventDatabase eventDatabase;
    private ArrayList<Attendee> attendees;

    private ImageView imageAttendee;
    private ImageView imagePhoto, likes;
    private TextView nameAttendee, descPhoto, noImage;
    private TextView number_likes;
    private ScrollView layoutDetail;
    private ConstraintLayout layoutAttendee;

    private Attendee attendee;

    private Photo photo;

    /**
     * The photo is put under the "photo" key, which onCreate reads back and casts to Photo.
     */
    public static DetailPhotoLikeFragment newInstance(Photo photo) {
        DetailPhotoLikeFragment selectFragment = new DetailPhotoLikeFragment();
        Bundle args = new Bundle();

        args.putSerializable("photo", photo);
        selectFragment.setArguments(args);
        return selectFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        photo = (Photo) getArguments().getSerializable("photo");
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_detail_photo_like, container, false);
        eventDatabase = EventDatabase.getInstance(getActivity());
        daoFactory = new DAOFactory();
        attendeeDAOImplem = daoFactory.createAttendeeDAO();
        galleryDAOImplem = daoFactory.createGalleryDAOImplem();

        attendees = new ArrayList<>();

        imageAttendee = v.findViewById(R.id.detailPhotoImageAttendee);
        noImage = v.findViewById(R.id.detailPhotoNoImageAttendee);
        imagePhoto = v.findViewById(R.id.detailPhotoImage);
        nameAttendee = v.findViewById(R.id.detailPhotoName);
        descPhoto = v.findViewById(R.id.detailPhotoDesc);
        layoutDetail = v.findViewById(R.id.layoutDetailPhoto);
        likes = v.findViewById(R.id.detailphotoLike);
        number_likes = v.findViewById(R.id.detailphotoLikeText);

        layoutAttendee = v.findViewById(R.id.detailLayout);


        // The like count and state are taken from the shared list that clickLikePhoto keeps
        // current, not from the arguments. Every entry with the same id is applied, so if ids
        // repeat, the last match wins.
        for(Photo photoList:GalleryActivity.photoArrayList){
            if(photoList.getId() == photo.getId()){
                photo.setLikes(photoList.getLikes());
                photo.setMy_like(photoList.getMy_like());
            }
        }

        // The poster is found by the photo's user id. Its image and name decide between avatar and
        // letter badge, and whether the poster block is clickable.
        attendee = attendeeDAOImplem.selectAttendee(eventDatabase, photo.getUser());

        descPhoto.setText(photo.getDesc());

        if (!photo.getImage().equals("")) {
            Picasso.get().load(photo.getImage()).into(imagePhoto);
        }

        // With an image, the avatar is shown and the letter badge hidden.
        if (!attendee.getImg(getActivity()).equals("")) {
            Picasso.get().load(attendee.getImg(getActivity())).into(imageAttendee);

            noImage.setVisibility(View.GONE);
            imageAttendee.setVisibility(View.VISIBLE);
        } else {

            // The avatar is made INVISIBLE rather than GONE, so it keeps its layout space while
            // the letter badge is shown.
            imageAttendee.setVisibility(View.INVISIBLE);
            noImage.setVisibility(View.VISIBLE);
            // An attendee id of 0, or an empty name, shows "-". Otherwise the badge shows the
            // first character of the name, so a name starting with M shows "M".
            if(attendee.getId() != 0){
                if (!attendee.getName(getContext()).equals("")) {
                    String c = String.valueOf(attendee.getName(getContext()).charAt(0));
                    noImage.setText(c);
                } else
                    noImage.setText("-");
            }else {
                noImage.setText("-");
            }


            noImage.setAlpha(0.7F);

            // The cast requires the badge's layout background to be a GradientDrawable, or it
            // throws ClassCastException. That background is then tinted with the event colour from
            // preferences.
            GradientDrawable drawable = (GradientDrawable) noImage.getBackground();
            drawable.setColor(PreferencesNorralix.getColor(getContext()));
            noImage.setBackground(drawable);
        }

        // Only a my_like of 1 shows the filled heart. Any other value shows the empty one.
        if (photo.getMy_like() == 1) {
            likes.setImageDrawable(getResources().getDrawable(R.drawable.ic_like_board));

        } else {
            likes.setImageDrawable(getResources().getDrawable(R.drawable.ic_favorite_border_black_24dp));
        }

        likes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A my_like of 0 sends the add action and any other value sends the remove action.
                // The icon and count change only after the server answers.
                if (photo.getMy_like() == 0) {
                    likePhoto("gallery_add_like", photo);
                } else {
                    likePhoto("gallery_remove_like", photo);
                }
            }
        });

        // The count text is built from the refreshed likes value, followed by the localized word
        // for likes.
        number_likes.setText(photo.getLikes()+" "+getString(R.string.likes));

        imagePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), DetailPhotoZoomActivity.class);
                // The page index is read from the static pager of DetailPhotoActivity, as in the
                // plain detail fragment.
                intent.putExtra("index", DetailPhotoActivity.viewPagerDetail.getCurrentItem());
                startActivity(intent);
            }
        });

        // An empty name means a deleted user. No click handler is set, and the user-deleted label
        // replaces the name.
        if (!attendee.getName(getContext()).equals("")) {

            layoutAttendee.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (!PreferencesNorralix.getPermsMessages(getActivity())) {
                        return;
                    } else {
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

    /**
     * Sends the action, photo id, session token, event id, platform and device language as POST
     * form fields. Volley calls getParams when it builds the request body, so the token and event
     * id are read at send time. On a network error, nothing on screen changes.
     */
    private void likePhoto(final String action, final Photo photo) {
        StringRequest sr = new StringRequest(Request.Method.POST, "https://events.example/api/index.php", new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // A body that is not valid JSON is only logged, and the like state stays as it
                    // was.
                    parseJSONlikePhoto(response, action, photo);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> param = new HashMap<>();
                param.put("action", action);
                param.put("photo", String.valueOf(photo.getId()));
                param.put("token", PreferencesNorralix.getToken(getContext()));
                param.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getContext())));
                param.put("os", "android");
                param.put("lang", Locale.getDefault().getLanguage());
                return param;
            }
        };
        VolleySingleton.getInstance(getContext()).addToRequestQueue(sr);
    }

    /**
     * Both "error" and "error_name" must be present, or getInt or getString throws a
     * JSONException. Only error 0 counts as success. The new state is then chosen from the photo's
     * current my_like: 0 becomes liked with +1, and anything else becomes unliked with -1.
     */
    private void parseJSONlikePhoto(String response, String action, Photo photo) throws JSONException {
        JSONObject json = new JSONObject(response);
        int error = json.getInt("error");
        String error_name = json.getString("error_name");
        if (error == 0) {
            if (photo.getMy_like() == 0) {
                clickLikePhoto(photo, 1, 1);
            } else {
                clickLikePhoto(photo, 0, -1);
            }
        }
    }

    /**
     * like is the new my_like value and lik is the change to the count. A count of 0 with -1 stays
     * at 0 instead of going negative. Otherwise, for example, 5 likes with -1 shows and stores 4.
     */
    public void clickLikePhoto(Photo photo, int like, int lik) {
        int total;
        photo.setMy_like(like);
        if (photo.getLikes() == 0 && lik == -1) {
            number_likes.setText("0 " + number_likes.getContext().getString(R.string.likes));
            photo.setLikes(0);
        } else {
            total = photo.getLikes() + lik;
            number_likes.setText(total + " " + number_likes.getContext().getString(R.string.likes));
            photo.setLikes(total);
        }

        // The new values are copied into the grid's shared list, so the gallery and any page built
        // later show the same count.
        for (Photo photoList : GalleryActivity.photoArrayList) {
            if (photoList.getId() == photo.getId()) {
                photoList.setLikes(photo.getLikes());
                photoList.setMy_like(photo.getMy_like());
            }
        }

        Gson gson = new Gson();

        // With idGallery 0, this step is skipped. Otherwise the photo is updated inside that
        // gallery's photo list, the list is re-encoded to JSON with Gson and stored back in the
        // gallery, and the gallery is written through the DAO.
        if(DetailPhotoActivity.idGallery != 0){
            for (Gallery gallery:MapGalleryFragment.galleryArrayList) {
                if(gallery.getId() == DetailPhotoActivity.idGallery){
                    ArrayList<Photo> photoArray = gallery.getPhotosArraylist();
                    for (Photo photoList : photoArray) {
                        if (photoList.getId() == photo.getId()) {
                            photoList.setLikes(photo.getLikes());
                            photoList.setMy_like(photo.getMy_like());
                        }
                    }
                    gallery.setPhotos(gson.toJson(photoArray));
                    galleryDAOImplem.insert(gallery,eventDatabase);
                }
            }
        }

        // The views' own resources are used, as the answer may come after the page was closed.
        if (like == 1) {
            likes.setImageDrawable(likes.getResources().getDrawable(R.drawable.ic_like_board));

        } else {
            likes.setImageDrawable(likes.getResources().getDrawable(R.drawable.ic_favorite_border_black_24dp));
        }

    }

}
