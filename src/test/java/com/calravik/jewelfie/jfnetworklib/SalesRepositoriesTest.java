/*
 * Tests the appointment and sales-session repositories end to end, one call at a time. Each test
 * registers fresh users through SessionRepository.registerCustomer and makes one of them current
 * with signIn, which sets mUser for the supplier given to initialiseNetworkLib. It then sends
 * repository calls, each with its own TestScreens Listener, and reads every answer through
 * await(...).result(). Appointments are created at fixed UTC times built by utcMidnight and at, so
 * today's list can be checked to hold only today's appointment whatever the JVM's default time
 * zone. A session is started, ended, fetched and listed to check that its ids and end time come
 * back.
 */
package com.calravik.jewelfie.jfnetworklib;

import static com.calravik.jewelfie.core.TestScreens.await;
import static com.calravik.jewelfie.core.TestScreens.initialiseNetworkLib;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.calravik.jewelfie.core.TestScreens.Listener;
import com.calravik.jewelfie.jfnetworklib.model.Appointment;
import com.calravik.jewelfie.jfnetworklib.model.LoginAuthenticatedResponse;
import com.calravik.jewelfie.jfnetworklib.model.PagedListOfAppointment;
import com.calravik.jewelfie.jfnetworklib.model.PagedListOfSalesSessionModel;
import com.calravik.jewelfie.jfnetworklib.model.PagedUsers;
import com.calravik.jewelfie.jfnetworklib.model.SalesSessionModel;
import com.calravik.jewelfie.jfnetworklib.model.User;
import com.calravik.jewelfie.jfnetworklib.repositories.AppointmentRepository;
import com.calravik.jewelfie.jfnetworklib.repositories.SessionRepository;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;

/**
 * The sales app's repositories (appointments, sales sessions, customer search) against the
 * stand-in server: what they make comes back from it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SalesRepositoriesTest {

    /** The user the library signs its requests with. */
    private User mUser;

    @Before
    public void setUp() {
        // The lambda reads mUser each time it is called, not once here, so signIn can change the
        // user later; until a test signs in it supplies null.
        initialiseNetworkLib(() -> mUser);
    }

    @Test
    public void appointmentsMadeComeBackWithinTheirDay() {
        // signIn must come before create, because the appointment requests go out with whatever
        // user the supplier returns at that moment.
        signIn(register("Asha"));
        // utcMidnight(0) is 00:00 UTC of the current UTC day, so at(today, 30) and at(today, 60)
        // give 00:30 to 01:00 UTC, inside today at whatever hour the test runs.
        Calendar today = utcMidnight(0);
        Appointment todays = await(create(at(today, 30), at(today, 60))).result();
        // Three days on, at 00:30 UTC, this appointment lies outside today's UTC day, so it must
        // turn up only in the full list.
        Calendar later = utcMidnight(3);
        Appointment inThreeDays = await(create(at(later, 30), at(later, 60))).result();

        // Both requests are sent before either is awaited; each Listener holds its own answer.
        Listener<PagedListOfAppointment> forToday = new Listener<>();
        AppointmentRepository.getTodaysAppointments(forToday);
        Listener<PagedListOfAppointment> all = new Listener<>();
        AppointmentRepository.getAllAppointments(ReqPriority.HIGH, all);

        // A non-null id shows the server created the appointment. The contains checks below
        // compare with Appointment.equals, so the created object must equal its listed copy.
        assertNotNull(todays.getmId());
        List<Appointment> todaysList = await(forToday).result().getmAppoinments();
        assertTrue(todaysList.contains(todays));
        assertFalse(todaysList.contains(inThreeDays));
        assertTrue(await(all).result().getmAppoinments().containsAll(List.of(todays, inThreeDays)));
        // The listed from date must be the same text that at produced, e.g. the UTC date followed
        // by T00:30:00, with no zone suffix.
        assertEquals(at(today, 30), todaysList.get(todaysList.indexOf(todays)).getmFromDate());

        // a device whose date is not UTC's still asks for UTC's day: at any hour one of these
        // zones is a day ahead of or behind UTC
        TimeZone deviceZone = TimeZone.getDefault();
        // The finally block puts back the saved default zone, so a failed assertion here doesn't
        // leave later tests running in a shifted zone.
        try {
            // The Etc zones invert the sign: Etc/GMT-14 is UTC+14 and Etc/GMT+12 is UTC-12. At
            // 05:00 UTC the second is still on the previous day; at 15:00 UTC the first is already
            // on the next day.
            for (String zone : new String[] {"Etc/GMT-14", "Etc/GMT+12"}) {
                TimeZone.setDefault(TimeZone.getTimeZone(zone));
                Listener<PagedListOfAppointment> inZone = new Listener<>();
                AppointmentRepository.getTodaysAppointments(inZone);
                // The zone name is the assertion message, so a failure shows which offset broke.
                assertTrue(zone, await(inZone).result().getmAppoinments().contains(todays));
            }
        } finally {
            TimeZone.setDefault(deviceZone);
        }
    }

    @Test
    public void salesSessionIsStartedEndedAndListed() {
        // Both users get unique emails, so each run works with new accounts.
        User customer = register("Meera");
        User salesPerson = register("Ravi");
        // The sales person is signed in, so the session calls below go out as that user.
        signIn(salesPerson);
        // Ids come from the customer search, because register keeps only the tokens on the User.
        String customerId = findUser(customer);
        String salesPersonId = findUser(salesPerson);

        Listener<SalesSessionModel> started = new Listener<>();
        SessionRepository.startSession(customerId, salesPersonId, started, ReqPriority.HIGH);
        // The id returned by startSession is the key for ending, fetching and listing the session.
        String sessionId = await(started).result().getSessionId();
        Listener<String> ended = new Listener<>();
        SessionRepository.endSession(sessionId, ended, ReqPriority.HIGH);
        // Waiting for the end before fetching is what lets getEndTime be checked as set; the
        // returned String is not used.
        await(ended).result();

        Listener<SalesSessionModel> fetched = new Listener<>();
        SessionRepository.getSalesSession(sessionId, fetched, ReqPriority.HIGH);
        SalesSessionModel session = await(fetched).result();
        Listener<PagedListOfSalesSessionModel> listed = new Listener<>();
        // The list is filtered by the sales person's id with the two filters left null and 0
        // passed last. Only this one answer's items are searched, so the new session must be among
        // them.
        SessionRepository.getSessionList(salesPersonId, null, null, 0, listed, ReqPriority.HIGH);
        List<String> listedIds = new ArrayList<>();
        for (SalesSessionModel item : await(listed).result().getItems()) {
            listedIds.add(item.getSessionId());
        }

        // The customer's id is read from the nested customer model, while the sales person's id is
        // a direct field of the session.
        assertEquals(customerId, session.getCustomer().getUserId());
        assertEquals(salesPersonId, session.getSalesPersonId());
        assertNotNull(session.getEndTime());
        assertTrue(listedIds.contains(sessionId));
    }

    /**
     * Registers a new customer through the sales app's registration call; the user holds its
     * tokens.
     */
    private User register(String firstName) {
        User customer = new User();
        customer.setmUserFirstName(firstName);
        // The random UUID gives each run a new address, so registration doesn't hit an existing
        // account and findUser can expect exactly one match.
        customer.setmUserEmail(firstName.toLowerCase() + "-" + UUID.randomUUID() + "@example.com");
        customer.setmPassword("secret1");
        Listener<LoginAuthenticatedResponse> registered = new Listener<>();
        SessionRepository.registerCustomer(customer, registered, ReqPriority.HIGH);
        LoginAuthenticatedResponse response = await(registered).result();
        // The response's access and refresh tokens are stored on the returned User; signIn later
        // makes it the user the library signs requests with.
        customer.setAccessToken(response.getAccessToken());
        customer.setmRefreshToken(response.getRefreshToken());
        return customer;
    }

    private void signIn(User user) {
        // Only the field changes; the supplier set up in setUp returns the new user from the next
        // request on.
        mUser = user;
    }

    /**
     * The user's id, as the customer search finds it by email.
     */
    private String findUser(User user) {
        Listener<PagedUsers> found = new Listener<>();
        // Searches by the user's unique email; the remaining filters are null and 0, as in
        // getSessionList.
        SessionRepository.getUserList(user.getmUserEmail(), null, null, 0, ReqPriority.HIGH, found);
        ArrayList<User> users = await(found).result().getItems();
        // Exactly one match is required, so a search that also matched other users fails here
        // instead of returning the wrong id.
        assertEquals(1, users.size());
        return users.get(0).getUserId();
    }

    /**
     * Returns the listener without waiting, so the caller decides when to await the created
     * appointment.
     */
    private Listener<Appointment> create(String from, String to) {
        Appointment appointment = new Appointment();
        appointment.setmFromDate(from);
        appointment.setmToDate(to);
        Listener<Appointment> created = new Listener<>();
        AppointmentRepository.createAppointment(appointment, created, ReqPriority.HIGH);
        return created;
    }

    private static Calendar utcMidnight(int daysFromToday) {
        // The calendar is built in UTC, so zeroing the fields gives UTC midnight and not the
        // device's midnight.
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // Days are added after the time is zeroed, so the result is 00:00 UTC of the target day;
        // Calendar.add on DATE carries over month and year ends.
        calendar.add(Calendar.DATE, daysFromToday);
        return calendar;
    }

    private static String at(Calendar midnight, int minutes) {
        // The pattern has no zone marker, so the zone is fixed separately on the next line.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        // The multiplication is done in long, so 30 minutes adds 1,800,000 ms; with the formatter
        // in UTC, at(today, 30) ends in T00:30:00.
        return format.format(midnight.getTimeInMillis() + minutes * 60000L);
    }
}
