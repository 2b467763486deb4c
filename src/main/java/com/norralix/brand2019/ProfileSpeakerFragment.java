package com.norralix.brand2019;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norralix.brand2019.adapter.SpeakerAgendaAdapter;
import com.norralix.brand2019.adapter.SpeakerAgendaModeratorAdapter;
import com.norralix.brand2019.agenda.Agenda;
import com.norralix.brand2019.agenda.MapAgendaItemFragment;
import com.norralix.brand2019.agendaStream.AgendaDetailStreamActivity;
import com.norralix.brand2019.api.AccesPageAPI;
import com.norralix.brand2019.api.PreferencesApp;
import com.norralix.brand2019.api.PreferencesNorralix;
import com.norralix.brand2019.dao.DAOFactory;
import com.norralix.brand2019.model.Speaker;
import com.norralix.brand2019.sqlite.EventDatabase;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * One page of DetailSpeakerActivity: a speaker's profile read from the event database, with the
 * sessions where the speaker talks and those the speaker moderates; a session opens its detail.
 */
public class ProfileSpeakerFragment extends Fragment {

    /**
     * Whether the speaker shown when the screen (re)appears has been logged. DetailSpeakerActivity
     * clears it on resume and logs the pages swiped to; this page logs itself when it is the one
     * shown first.
     */
    public static boolean interacted = false;

    private int idSpeaker;

    public ProfileSpeakerFragment() {
        // Required empty public constructor
    }

    public static ProfileSpeakerFragment newInstance(int idSpeaker) {
        ProfileSpeakerFragment fragment = new ProfileSpeakerFragment();
        Bundle args = new Bundle();
        args.putInt("idSpeaker", idSpeaker);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            idSpeaker = getArguments().getInt("idSpeaker", 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile_speaker, container, false);
        int color = PreferencesNorralix.getColor(getActivity());

        EventDatabase eventDatabase = EventDatabase.getInstance(getActivity());
        DAOFactory daoFactory = new DAOFactory();
        Speaker speaker = daoFactory.createSpeakerDAOImplem().selectSpeaker(eventDatabase, idSpeaker);

        CircleImageView photo = view.findViewById(R.id.profile_speaker_photo);
        TextView noPhoto = view.findViewById(R.id.profile_speaker_no_photo);
        TextView name = view.findViewById(R.id.profile_speaker_name);
        TextView position = view.findViewById(R.id.profile_speaker_position);
        TextView company = view.findViewById(R.id.profile_speaker_company);
        TextView location = view.findViewById(R.id.profile_speaker_location);
        TextView desc = view.findViewById(R.id.profile_speaker_desc);

        String fullName = (speaker.getName() + " " + speaker.getLastname()).trim();
        name.setText(fullName);
        showText(position, speaker.getPosition());
        showText(company, speaker.getCompany());
        String place = speaker.getCity();
        if (!speaker.getCountry().equals(""))
            place = place.equals("") ? speaker.getCountry() : place + ", " + speaker.getCountry();
        showText(location, place);

        if (speaker.getImage() != null && !speaker.getImage().equals("")) {
            Picasso.get().load(speaker.getImage()).into(photo);
        } else {
            photo.setVisibility(View.GONE);
            noPhoto.setVisibility(View.VISIBLE);
            noPhoto.setText(fullName.equals("") ? "-" : String.valueOf(fullName.charAt(0)));
            noPhoto.setAlpha(0.7f);
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            circle.setColor(color);
            noPhoto.setBackground(circle);
        }

        if (speaker.getDescription().equals("")) {
            desc.setVisibility(View.GONE);
        } else {
            desc.setMovementMethod(LinkMovementMethod.getInstance());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                desc.setText(Html.fromHtml(speaker.getDescription(), Html.FROM_HTML_MODE_LEGACY));
            else
                desc.setText(Html.fromHtml(speaker.getDescription()));
        }

        bindLink(view.findViewById(R.id.profile_speaker_web), speaker.getWeb());
        bindLink(view.findViewById(R.id.profile_speaker_linkedin), speaker.getLinkedin());
        bindLink(view.findViewById(R.id.profile_speaker_twitter), speaker.getTwitter());
        bindLink(view.findViewById(R.id.profile_speaker_facebook), speaker.getFacebook());
        bindLink(view.findViewById(R.id.profile_speaker_instagram), speaker.getInstagram());
        ImageView mail = view.findViewById(R.id.profile_speaker_mail);
        if (speaker.getEmail().equals("")) {
            mail.setVisibility(View.GONE);
        } else {
            mail.setOnClickListener(v -> {
                try {
                    Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", speaker.getEmail(), null));
                    intent.putExtra(Intent.EXTRA_EMAIL, new String[]{speaker.getEmail()});
                    startActivity(Intent.createChooser(intent, "Send email..."));
                } catch (Exception e) {
                    Toast.makeText(getActivity(), "Error", Toast.LENGTH_SHORT).show();
                }
            });
        }

        // Sessions matched by the speaker's id in their speaker and moderator lists.
        ArrayList<Agenda> sessions = daoFactory.createAgendaDAOImplem().selectSpeakerAgenda(eventDatabase, String.valueOf(idSpeaker));
        ArrayList<Agenda> moderated = daoFactory.createAgendaDAOImplem().selectSpeakerAgendaModerator(eventDatabase, String.valueOf(idSpeaker));

        TextView sessionsTitle = view.findViewById(R.id.profile_speaker_sessions_title);
        TextView moderatorTitle = view.findViewById(R.id.profile_speaker_moderator_title);
        sessionsTitle.setTextColor(color);
        moderatorTitle.setTextColor(color);

        RecyclerView recyclerSessions = view.findViewById(R.id.profile_speaker_recycler_sessions);
        recyclerSessions.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerSessions.setNestedScrollingEnabled(false);
        recyclerSessions.setAdapter(new SpeakerAgendaAdapter(getActivity(), sessions, this::openSession));
        showSection(view.findViewById(R.id.profile_speaker_sessions_layout), sessions.size());

        RecyclerView recyclerModerator = view.findViewById(R.id.profile_speaker_recycler_moderator);
        recyclerModerator.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerModerator.setNestedScrollingEnabled(false);
        recyclerModerator.setAdapter(new SpeakerAgendaModeratorAdapter(getActivity(), moderated, this::openSession));
        showSection(view.findViewById(R.id.profile_speaker_moderator_layout), moderated.size());

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the page on screen counts; its neighbours are resumed too.
        if (getUserVisibleHint() && !interacted) {
            interacted = true;
            new AccesPageAPI(getActivity(), 48).addInteractionContent(idSpeaker);
        }
    }

    private void openSession(Agenda agenda) {
        if (!MapAgendaItemFragment.canOpen(getActivity(), agenda)) return;
        Intent intent = new Intent(getActivity(), AgendaDetailStreamActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("agenda", agenda);
        intent.putExtras(bundle);
        startActivity(intent);
        new AccesPageAPI(getActivity(), 5).addInteractionContent(agenda.getId());
    }

    private static void showText(TextView textView, String text) {
        if (text.equals(""))
            textView.setVisibility(View.GONE);
        else
            textView.setText(text);
    }

    private static void showSection(LinearLayout layout, int count) {
        layout.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }

    private void bindLink(ImageView icon, final String url) {
        if (url.equals("")) {
            icon.setVisibility(View.GONE);
        } else {
            icon.setOnClickListener(v -> PreferencesApp.openUrl(url, getActivity()));
        }
    }
}
