/*
 * Starts asynchronous POST requests that list appointments or create one. Each public method
 * builds a URL from the helper's base URL plus a path constant and serializes a filter or
 * appointment with Gson as the body. It then hands the RestClient to a new ApiAsyncTask that
 * parses the reply as PagedListOfAppointment or Appointment for the given listener, and returns
 * the task. The today query gets its window from two date helpers that share one UTC format. All
 * members are static and no state is kept between calls.
 */
package com.calravik.jewelfie.jfnetworklib.repositories;

import com.google.gson.Gson;
import com.calravik.jewelfie.jfnetworklib.ApiAsyncTask;
import com.calravik.jewelfie.jfnetworklib.ReqPriority;
import com.calravik.jewelfie.jfnetworklib.RestClient;
import com.calravik.jewelfie.jfnetworklib.apiresponsehandler.IDataResponseListener;
import com.calravik.jewelfie.jfnetworklib.model.Appointment;
import com.calravik.jewelfie.jfnetworklib.model.AppointmentFilterModel;
import com.calravik.jewelfie.jfnetworklib.model.PagedListOfAppointment;
import com.calravik.jewelfie.jfnetworklib.util.HttpMethod;
import com.calravik.jewelfie.jfnetworklib.util.JFNetworkLibAPIHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

public class AppointmentRepository {

    private static final String CREATE_APPOINTMENT_URL = "api/v1/users/appointment";
    /**
     * Both placeholders are filled by String.format, so skip 20 with TAKE_COUNT yields
     * "...appointments?skip=20&take=10".
     */
    private static final String GET_APPOINTMENT_URL = "api/v1/users/appointments?skip=%s&take=%s";
    /**
     * Page size used only by getAppointments; callers paging forward advance skip by this amount.
     */
    private static final int TAKE_COUNT = 10;

    /**
     * The filter spans today's UTC midnight up to tomorrow's UTC midnight, and take is
     * Integer.MAX_VALUE, so the whole day is asked for in one request at fixed HIGH priority.
     */
    public static ApiAsyncTask getTodaysAppointments(IDataResponseListener<PagedListOfAppointment> dataResponseListener) {
        AppointmentFilterModel appointmentFilter = new AppointmentFilterModel();
        appointmentFilter.setmStartDate(AppointmentRepository.getTodaysUTCDate());
        appointmentFilter.setmEndDate(getTomorrowDate());
        // The URL carries take=2147483647, the largest int, rather than a page size.
        RestClient client = new RestClient(getAppointmentUrl(0, Integer.MAX_VALUE), HttpMethod.POST);
        client.setBody(new Gson().toJson(appointmentFilter));
        return new ApiAsyncTask<>(dataResponseListener, PagedListOfAppointment.class)
                .startRequestExecution(client, ReqPriority.HIGH);
    }

    /**
     * One page of TAKE_COUNT appointments starting at offset skip, filtered by the caller's model.
     * For example, skip 0 then 10 walks the first two pages.
     */
    public static ApiAsyncTask getAppointments(int skip,AppointmentFilterModel model,
                                                      ReqPriority priority,
                                                      IDataResponseListener<PagedListOfAppointment> dataResponseListener) {
        RestClient client = new RestClient(getAppointmentUrl(skip,TAKE_COUNT), HttpMethod.POST);
        client.setBody(new Gson().toJson(model));

        return new ApiAsyncTask<>(dataResponseListener,PagedListOfAppointment.class)
                .startRequestExecution(client,priority);

    }


    /**
     * Posts a freshly constructed AppointmentFilterModel, so the filter holds whatever defaults
     * that class gives its fields, with skip 0 and take Integer.MAX_VALUE.
     */
    public static ApiAsyncTask getAllAppointments(ReqPriority priority,
                                                  IDataResponseListener<PagedListOfAppointment> dataResponseListener){

        RestClient client = new RestClient(getAllAppointmentUrl(), HttpMethod.POST);
        AppointmentFilterModel model = new AppointmentFilterModel();

        client.setBody(new Gson().toJson(model));

        return new ApiAsyncTask<>(dataResponseListener,PagedListOfAppointment.class)
                .startRequestExecution(client,priority);

    }

    /**
     * Posts the whole serialized appointment and parses the reply back into an Appointment for the
     * listener.
     */
    public static ApiAsyncTask createAppointment(Appointment appointment,
                                                 IDataResponseListener<Appointment> dataResponseListener,
                                                 ReqPriority priority) {
        RestClient client = new RestClient(getCreateAppointmentUrl(), HttpMethod.POST);
        client.setBody(new Gson().toJson(appointment));

        ApiAsyncTask t = new ApiAsyncTask<>(dataResponseListener, Appointment.class)
                        .startRequestExecution(client, priority);
        return t;
    }

    private static String getCreateAppointmentUrl() {
        return JFNetworkLibAPIHelper.getBaseUrl() + CREATE_APPOINTMENT_URL;
    }

    private static String getAppointmentUrl(int skip, int take) {
        // The base URL is concatenated before formatting, so the combined string is the format
        // pattern.
        return String.format(JFNetworkLibAPIHelper.getBaseUrl() + GET_APPOINTMENT_URL, skip, take);
    }

    private static String getAllAppointmentUrl(){
        // Produces the same string as getAppointmentUrl(0, Integer.MAX_VALUE).
        return  String.format(JFNetworkLibAPIHelper.getBaseUrl() + GET_APPOINTMENT_URL, 0, Integer.MAX_VALUE);
    }

    /**
     * A new SimpleDateFormat is built on each call because that class is not thread-safe. The
     * pattern keeps seconds but no milliseconds or zone suffix, so the text is implicitly UTC.
     */
    private static SimpleDateFormat buildIso8601Format() {
        SimpleDateFormat FORMATTOISO = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        FORMATTOISO.setTimeZone(TimeZone.getTimeZone("UTC"));
        return FORMATTOISO;
    }

    private static String getTodaysUTCDate() {
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        cal.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Zeroing hour, minute, second and millisecond truncates the current instant to the start
        // of the current UTC day.
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return buildIso8601Format().format(cal.getTime());
    }

    private static String getTomorrowDate() {
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        cal.setTimeZone(TimeZone.getTimeZone("UTC"));
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        // Adding one DATE after truncation gives the next UTC midnight. Calendar rolls month and
        // year over, so the last day of a month moves to the first of the next.
        cal.add(Calendar.DATE, 1);
        return buildIso8601Format().format(cal.getTime());
    }

}
