/*
 * Hands out data-access objects for the app's local event database tables, with one creator method
 * per object type. Each method builds and returns a new instance on every call, so the factory
 * keeps no fields, shares no state between callers and needs no call order. Callers take the fresh
 * object and call its own methods, such as select, insert and delete on the DynamicMenu, ESurvey
 * and Event variants, which receive the EventDatabase as an argument instead of holding it.
 */
package com.norralix.brand2019.dao;

import com.norralix.brand2019.DynamicJoin.JoinDAOImplem;
import com.norralix.brand2019.GameQR.GameQRDAOImplem;
import com.norralix.brand2019.GameQR.GameWallDAOImplem;
import com.norralix.brand2019.Leads.LeadsDAOImplem;
import com.norralix.brand2019.Tickets.TicketsDAOImplem;
import com.norralix.brand2019.abstracts.AbstractDAOImplem;
import com.norralix.brand2019.abstracts.CatAbstractDAOImplem;
import com.norralix.brand2019.accessControl.AccessControlDAOImplem;
import com.norralix.brand2019.agenda.AgendaDAOImplem;
import com.norralix.brand2019.agenda.AgendaSlotDAOImplem;
import com.norralix.brand2019.agendaRooms.AgendaRoomDAOImplem;
import com.norralix.brand2019.documents.DocumentsDAOImplem;
import com.norralix.brand2019.documents.DocumentsFolderDAOImplem;
import com.norralix.brand2019.exhibitor.CatExhibitorDAOImplem;
import com.norralix.brand2019.exhibitor.ExhibitorDAOImplem;
import com.norralix.brand2019.exhibitor2.ProductDAOImplem;
import com.norralix.brand2019.gallery.GalleryDAOImplem;
import com.norralix.brand2019.gallery.PhotoDAOImplem;
import com.norralix.brand2019.iMaps.InteractiveMapsDAOImplem;
import com.norralix.brand2019.messages.AttendeeChatsDAOImplem;
import com.norralix.brand2019.messages.MessagesDAOImplem;
import com.norralix.brand2019.messages.MessagesNotSendDAOImplem;
import com.norralix.brand2019.polls.PollSessionDAOImplem;
import com.norralix.brand2019.polls.PollsDAOImplem;
import com.norralix.brand2019.polls.PollsNotSendDAOImplem;
import com.norralix.brand2019.qas.QANativeDAOImplem;
import com.norralix.brand2019.qas.QANativeNotSendDAOImplem;
import com.norralix.brand2019.qas.ScreenDAOImplem;
import com.norralix.brand2019.qasNew.QASessionDAOImplem;
import com.norralix.brand2019.quiz.model.QuizDAOImplem;
import com.norralix.brand2019.sections.SectionDAOImplem;
import com.norralix.brand2019.sections.SectionPageDAOImplem;

/**
 * The class has no state, so one factory can be created wherever needed or reused freely, and two
 * calls to the same method never return the same object.
 */
public class DAOFactory {

    /**
     * Creators here do nothing beyond the no-argument constructor, so anything the returned object
     * needs must reach it through its own method arguments.
     */
    public AttendeeDAOImplem createAttendeeDAO(){
        return new AttendeeDAOImplem();
    }

    public MeetmapDAOImplem createMeetmapDAO(){
        return new MeetmapDAOImplem();
    }

    public RolesDAOImplem createRolesDAO() {
        return new RolesDAOImplem();
    }

    public CatAgendaDAOImplem createCatAgendaDAOImplem(){
        return new CatAgendaDAOImplem();
    }

    public AgendaDAOImplem createAgendaDAOImplem(){
        return new AgendaDAOImplem();
    }

    public MessagesDAOImplem createMessageDAOImplem(){ return new MessagesDAOImplem();}

    public BoardsDAOImplem createBoardsDAOImplem(){ return new BoardsDAOImplem();}

    public BoardsMessagesDAOImplem createBoardsMessagesDAOImplem(){return new BoardsMessagesDAOImplem();}

    public AttendeeChatsDAOImplem createAttendeeChatsDAOImplem(){return new AttendeeChatsDAOImplem();}

    /**
     * The returned EventsDAOImplem reads and writes the Event table and gets its database handle
     * on each call, so building a new instance per request costs only the allocation.
     */
    public EventsDAOImplem createEventsDAOImplem(){return new EventsDAOImplem();}

    /**
     * DynamicMenuDAOImplem keeps no fields, so the fresh instance returned here behaves the same
     * as any other.
     */
    public DynamicMenuDAOImplem createDynamicMenuDAOImplem(){return new DynamicMenuDAOImplem();}

    public DocumentsDAOImplem createDocumentsDAOImplem(){return new DocumentsDAOImplem();}

    /**
     * This is separate from createESurveysDAOImplem, which returns ESurveysDAOImplem for the
     * esurveys table.
     */
    public SurveysDAOImplem createSurveysDAOImplem(){return new SurveysDAOImplem();}

    public NotisDAOImplem createNotisDAOImplem(){return new NotisDAOImplem();}

    /**
     * Returns a LeadsDAOImplem, the same type that createLeadsDAOImplem returns. Each of the two
     * creators builds its own new instance, and they share nothing through the factory.
     */
    public LeadsDAOImplem createScannerDAOImplem(){ return new LeadsDAOImplem();}

    public SessionsDAOImplem createSessionsDAOImplem(){return new SessionsDAOImplem();}

    public MenuDAOImplem createMenuDAOImplem(){ return new MenuDAOImplem();}

    public DocumentsFolderDAOImplem createDocumentsFolderDAOImplem(){return new DocumentsFolderDAOImplem();}

    public MeetingsDAOImplem createMeetingsDAOImplem() {return new MeetingsDAOImplem();}

    public MeetingsSlotsDAOImplem createMeetingsSlotsDAOImplem() {return new MeetingsSlotsDAOImplem();}

    public SlotsDAOImplem createSlotsDAOImplem() {return new SlotsDAOImplem();}

    public AccessControlDAOImplem createAccessControlDAOImplem() {return new AccessControlDAOImplem();}

    /**
     * ESurveysDAOImplem reads the esurveys table in esurvey_order and also offers a lookup of a
     * single row by id.
     */
    public ESurveysDAOImplem createESurveysDAOImplem() {return new ESurveysDAOImplem();}

    public TicketsDAOImplem createTicketsDAOImplem() {return new TicketsDAOImplem();}

    public JoinDAOImplem createJoinDAOImplem() { return new JoinDAOImplem();}

    public BlankPageDAOImplem createBlankPageDAOImplem() {return new BlankPageDAOImplem();}

    public PollsDAOImplem createPollsDAOImplem() {return new PollsDAOImplem();}

    public PollsNotSendDAOImplem createPollsNotSendDAOImplem() {return new PollsNotSendDAOImplem();}

    public QANativeDAOImplem createQANativeDAOImplem() {return new QANativeDAOImplem();}

    public QANativeNotSendDAOImplem createQANativeNotSendDAOImplem() {return new QANativeNotSendDAOImplem();}

    public ScreenDAOImplem createScreenDAOImplem() {return new ScreenDAOImplem();}

    /**
     * This is the second creator for LeadsDAOImplem, alongside createScannerDAOImplem, and its
     * result is an independent object like the one from any other creator.
     */
    public LeadsDAOImplem createLeadsDAOImplem() {return new LeadsDAOImplem();}

    public MessagesNotSendDAOImplem createMessageNotSendDAOImplem() { return new MessagesNotSendDAOImplem();}

    public InteractiveMapsDAOImplem createInteractiveMapsDAOImplem() {return new InteractiveMapsDAOImplem();}

    public GamificationDAOImplem createGamificationDAOImplem() {return new GamificationDAOImplem();}

    public TaskDAOImplem createTaskDAOImplem() {return new TaskDAOImplem();}

    public SpeakersDAOImplem createSpeakerDAOImplem() {return new SpeakersDAOImplem();}

    public GameQRDAOImplem createGameQRDAOImplem() {return new GameQRDAOImplem();}

    public GameWallDAOImplem createGameWallDAOImplem() {return new GameWallDAOImplem();}

    public QuizDAOImplem createQuizDAOImplem() {return new QuizDAOImplem();}

    public PhotoDAOImplem createPhotoDAOImplem() {return new PhotoDAOImplem();}

    public GalleryDAOImplem createGalleryDAOImplem() {return new GalleryDAOImplem();}

    public AgendaSlotDAOImplem createAgendaSlotDAOImplem() {return new AgendaSlotDAOImplem();}

    public MapExhibitorDAOImplem createMapExhibitorDAOImplem() {return new MapExhibitorDAOImplem();}

    public NewsDAOImplem createNewsDAOImplem() { return new NewsDAOImplem(); }

    public ImageNewsDAOImplem createImageNewsDAOImplem() { return new ImageNewsDAOImplem(); }

    public SponsorDAOImplem createSponsorDAOImplem() { return new SponsorDAOImplem(); }

    public CatSponsor2DAOImplem createCatSponsor2DAOImplem() { return new CatSponsor2DAOImplem(); }

    public ExhibitorDAOImplem createExhibitorDAOImplem() { return new ExhibitorDAOImplem(); }

    public CatExhibitorDAOImplem createCatExhibitorDAOImplem() { return new CatExhibitorDAOImplem(); }

    public QASessionDAOImplem createQASessionDAOImplem() { return new QASessionDAOImplem(); }

    public PollSessionDAOImplem createPollSessionDAOImplem() { return new PollSessionDAOImplem(); }

    public MECategoriesDAOImplem createMECategoriesDAOImplem() { return new MECategoriesDAOImplem(); }

    public SectionDAOImplem createSectionDAOImplem() { return new SectionDAOImplem(); }

    public SectionPageDAOImplem createSectionPageDAOImplem() { return new SectionPageDAOImplem(); }

    /**
     * AbstractDAOImplem and CatAbstractDAOImplem come from the abstracts package rather than this
     * dao package. Both are built with new, so they are concrete types despite their names.
     */
    public AbstractDAOImplem createAbstractDAOImplem() { return new AbstractDAOImplem(); }

    public CatAbstractDAOImplem createCatAbstractDAOImplem() { return new CatAbstractDAOImplem(); }

    public AgendaRoomDAOImplem createAgendaRoomDAOImplem() { return new AgendaRoomDAOImplem(); }

    /**
     * Nothing here registers types. To add a new DAO type, import it if it lives outside this
     * package, then add another method that returns a new instance.
     */
    public ProductDAOImplem createProductDAOImplem() { return new ProductDAOImplem(); }


}
