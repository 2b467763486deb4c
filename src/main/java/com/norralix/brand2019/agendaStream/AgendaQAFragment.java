/*
 * Fragment that shows the Q&A layout for one agenda session. newInstance puts the session into the
 * arguments Bundle, and onCreate reads it back into agendaSelected.
 */
package com.norralix.brand2019.agendaStream;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.norralix.brand2019.R;
import com.norralix.brand2019.agenda.Agenda;

public class AgendaQAFragment extends Fragment{

    private Agenda agendaSelected;

    /**
     * The "agenda" key must match the one read in onCreate.
     */
    public static AgendaQAFragment newInstance(Agenda agenda) {
        AgendaQAFragment agendaChatFragment = new AgendaQAFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("agenda", agenda);
        agendaChatFragment.setArguments(bundle);
        return agendaChatFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes the fragment was built by newInstance. Without arguments, getArguments returns
        // null and this line throws.
        agendaSelected = (Agenda) getArguments().getSerializable("agenda");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = null;
        view = inflater.inflate(R.layout.fragment_agenda_q_a, container, false);

        return view;
    }

}
