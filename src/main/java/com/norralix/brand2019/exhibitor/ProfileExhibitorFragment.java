/*
 * Shows one exhibitor's profile read from the local database: name, stand, description, logo,
 * website and social links, and its category tags. newInstance stores the exhibitor id in the
 * arguments, and onCreate reads it back. onCreateView then loads the exhibitor, fills each view
 * and hides the ones whose field is empty. cargarCategorias matches the exhibitor's category
 * string against every stored category to build the tag chips, and the link buttons open their URL
 * through PreferencesApp.openUrl.
 */
package com.norralix.brand2019.exhibitor;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.norralix.brand2019.R;
import com.norralix.brand2019.api.PreferencesApp;
import com.norralix.brand2019.api.PreferencesNorralix;
import com.norralix.brand2019.dao.DAOFactory;
import com.norralix.brand2019.sqlite.EventDatabase;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ProfileExhibitorFragment extends Fragment {

    private ImageView logo;
    private ImageView phone;
    private ImageView mail;
    private ImageView linkedin;
    private ImageView instagram;
    private ImageView facebook;
    private ImageView twitter;
    private RelativeLayout web;
    private TextView name;
    private TextView stand;
    private TextView desc;
    private TextView titleDesc;
    private RecyclerView recyclerTags;

    private TagsExhibitorAdapter tagsAdapter;
    private FlexboxLayoutManager lManager;

    /**
     * Loaded in onCreateView and read again later by the link click listeners.
     */
    private Exhibitor exhibitor;

    /**
     * Categories of this exhibitor, used as the tag adapter's data; allCategories holds every
     * stored category. Both lists are recreated in onCreateView, so a rebuilt view does not
     * accumulate old tags.
     */
    private ArrayList<CatExhibitor> catExhibitors;
    private ArrayList<CatExhibitor> allCategories;

    private DAOFactory daoFactory;
    private ExhibitorDAOImplem exhibitorDAOImplem;
    private CatExhibitorDAOImplem catExhibitorDAOImplem;
    private EventDatabase eventDatabase;
    /**
     * Stays 0 when the fragment has no arguments, that is, when it was not built through
     * newInstance.
     */
    private int idExhibitor;

    /**
     * Creates a new instance of this fragment for the given exhibitor.
     *
     * @return A new instance of fragment ProfileExhibitorFragment.
     */
    public static ProfileExhibitorFragment newInstance(int id) {
        ProfileExhibitorFragment fragment = new ProfileExhibitorFragment();
        Bundle args = new Bundle();
        // The key must match the one read in onCreate. Fragment arguments survive recreation of
        // the fragment, unlike constructor parameters.
        args.putInt("idExhibitor", id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("HEEEEY", "onCreate: ");
        if (getArguments() != null) {
            idExhibitor = getArguments().getInt("idExhibitor", 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.layout_profile_exhibitor2, container, false);

        name = (TextView) view.findViewById(R.id.item_exhibitor_name);
        stand = (TextView) view.findViewById(R.id.item_exhibitor_stand);
        logo = (ImageView) view.findViewById(R.id.item_exhibitor_logo);
        phone = (ImageView) view.findViewById(R.id.item_exhibitor_phone);
        mail = (ImageView) view.findViewById(R.id.item_exhibitor_email);
        linkedin = (ImageView) view.findViewById(R.id.item_exhibitor_linkedin);
        twitter = (ImageView) view.findViewById(R.id.item_exhibitor_twitter);
        facebook = (ImageView) view.findViewById(R.id.item_exhibitor_facebook);
        instagram = (ImageView) view.findViewById(R.id.item_exhibitor_instagram);
        web = (RelativeLayout) view.findViewById(R.id.item_exhibitor_web);
        desc = (TextView) view.findViewById(R.id.item_exhibitor_desc);
        titleDesc = (TextView) view.findViewById(R.id.item_exhibitor_desc_title);

        // Pill-shaped website button: the large 100 corner radius rounds its ends, and it is
        // filled and stroked in the theme color.
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadius(100f);
        gradientDrawable.setStroke(1, PreferencesNorralix.getColor(getActivity()));
        gradientDrawable.setColor(PreferencesNorralix.getColor(getActivity()));
        web.setBackground(gradientDrawable);

        recyclerTags = (RecyclerView) view.findViewById(R.id.detail_exhibitor_recycler_tags);
        lManager = new FlexboxLayoutManager(getContext());
        lManager.setFlexDirection(FlexDirection.ROW);
        lManager.setJustifyContent(JustifyContent.FLEX_START);
        recyclerTags.setLayoutManager(lManager);

        allCategories = new ArrayList<>();
        catExhibitors = new ArrayList<>();

        eventDatabase = EventDatabase.getInstance(getContext());
        daoFactory = new DAOFactory();
        exhibitorDAOImplem = daoFactory.createExhibitorDAOImplem();
        catExhibitorDAOImplem = daoFactory.createCatExhibitorDAOImplem();
        // Every string getter used below is compared with equals(""), so each field must be
        // non-null. An empty string means the item is absent.
        exhibitor = exhibitorDAOImplem.selectExhibitor(eventDatabase, idExhibitor);

        BottomSheetDialog dialog = new BottomSheetDialog(getActivity());
        View sheetView = getActivity().getLayoutInflater().inflate(R.layout.bottom_sheet_layout, null);
        dialog.setContentView(sheetView);

        // An empty description hides both the text and its heading; otherwise the heading takes
        // the theme color.
        if (exhibitor.getDescription().equals("")) {
            desc.setVisibility(View.GONE);
            titleDesc.setVisibility(View.GONE);
        } else {
            desc.setText(exhibitor.getDescription());
            titleDesc.setTextColor(PreferencesNorralix.getColor(getContext()));
        }

        // The stand row is always shown, with "-" when no stand is set.
        stand.setVisibility(View.VISIBLE);
        if (exhibitor.getStand().equals("")) {
            stand.setText("-");
        } else {
            stand.setText(exhibitor.getStand());
        }
        name.setText(exhibitor.getName());
        // Picasso loads the logo asynchronously into the view. With an empty URL the view keeps
        // whatever the layout sets.
        if (!exhibitor.getLogo().equals(""))
            Picasso
                    .get()
                    .load(exhibitor.getLogo())
                    .into(logo);
        // Each link below follows one pattern: an empty value hides its button, otherwise the
        // button is shown and a tap opens the URL. The listeners read the exhibitor field at tap
        // time.
        if (exhibitor.getWeb().equals("")) {
            web.setVisibility(View.GONE);
        } else {
            web.setVisibility(View.VISIBLE);
            web.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PreferencesApp.openUrl(exhibitor.getWeb(), getActivity());
                }
            });
        }
        if (exhibitor.getLinkedin().equals("")) {
            linkedin.setVisibility(View.GONE);
        } else {
            linkedin.setVisibility(View.VISIBLE);
            linkedin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openLink(exhibitor.getLinkedin(), "linkedin");
                }
            });
        }
        // The email icon is hidden for every exhibitor, whatever the data holds.
        mail.setVisibility(View.GONE);
        if (exhibitor.getTwitter().equals("")) {
            twitter.setVisibility(View.GONE);
        } else {
            twitter.setVisibility(View.VISIBLE);
            twitter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openLink(exhibitor.getTwitter(), "twitter");
                }
            });
        }
        if (exhibitor.getInstagram().equals("")) {
            instagram.setVisibility(View.GONE);
        } else {
            instagram.setVisibility(View.VISIBLE);
            instagram.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openLink(exhibitor.getInstagram(), "instagram");
                }
            });
        }
        if (exhibitor.getFacebook().equals("")) {
            facebook.setVisibility(View.GONE);
        } else {
            facebook.setVisibility(View.VISIBLE);
            facebook.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openLink(exhibitor.getFacebook(), "facebook");
                }
            });
        }
        // Must run after the exhibitor is loaded, since the tags come from its categories string.
        cargarCategorias();

        return view;
    }

    /**
     * Strips the brackets and splits the string on commas. Then, for each stored category in
     * database order, it adds that category once per matching id in the string. For example, "[3,
     * 12]" becomes "3, 12", then "3" and " 12", which trim and parse to 3 and 12. Tags follow
     * database order, not string order, and each non-empty part must be an integer after trimming.
     */
    public void cargarCategorias() {
        allCategories.addAll(catExhibitorDAOImplem.select(eventDatabase));
        // With no stored categories the tag list is hidden. With categories but no match, it stays
        // visible and empty.
        if (allCategories.size() > 0) {
            String categoriasSinCorchetes = exhibitor.getCategories().replace("[", "").replace("]", "");
            String[] categorias = categoriasSinCorchetes.trim().split(",");
            for (CatExhibitor catExhibitor : allCategories) {
                for (String idCategoria : categorias) {
                    // An empty string or "[]" gives the single part "", which is skipped before
                    // parsing.
                    if (!idCategoria.equals("") && (Integer.parseInt(idCategoria.trim()) == catExhibitor.getId())) {
                        catExhibitors.add(catExhibitor);
                    }
                }
            }

            // The adapter holds catExhibitors itself, so it is created only after the list is
            // filled.
            tagsAdapter = new TagsExhibitorAdapter(catExhibitors, getContext());
            recyclerTags.setAdapter(tagsAdapter);
        } else {
            recyclerTags.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the link through PreferencesApp.openUrl with the hosting activity.
     */
    public void openLink(String link, final String inte) {
        PreferencesApp.openUrl(link, getActivity());
    }
}
