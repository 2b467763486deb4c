package com.norralix.brand2019.qasNew;

import com.norralix.brand2019.polls.PollSession;

/**
 * An agenda session with Q&A (row of qa_session). Same data as a poll session.
 */
public class QASession extends PollSession {

    public QASession() {
    }
}
