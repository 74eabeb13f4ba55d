/*
 * Polls a location provider on its own thread and forwards each valid fix to the main view as a
 * point place, while driving a GPS indicator. The constructor asks for a provider whose use
 * carries no cost. run registers this object as the listener, then loops every 15 seconds and
 * takes whatever locationUpdated last stored. The static running flag controls the loop, so
 * stopTracking ends it after the current sleep, and stopped is set once the listener has been
 * removed. The indicator gets 0 when starting fails, 1 while searching and 2 after a fix.
 */
import java.util.Date;

import javax.microedition.location.Criteria;
import javax.microedition.location.Location;
import javax.microedition.location.LocationListener;
import javax.microedition.location.LocationProvider;

public final class GpsTracker
    implements Runnable, LocationListener
{

    public LocationProvider provider;
    public App app;
    public MainView mainView;

    public GpsTracker()
    {
        initProvider();
    }

    public GpsTracker(App app, MainView mainView)
    {
        this.app = app;
        this.mainView = mainView;

        initProvider();
    }

    private void initProvider()
    {
        Place spot = new Place(Place.TYPE_POINT, "via GPS", 0.0, 0.0);

        Criteria criteria = new Criteria();
        criteria.setPreferredPowerConsumption(3);
        criteria.setCostAllowed(false);
        try
        {
            // If this fails, provider stays null and run only logs.
            this.provider = LocationProvider.getInstance(criteria);
        }
        catch (Throwable pe)
        {
            // A report is sent only when app was supplied through the two-argument constructor.
            if (null != this.app)
            {
                App.report("JSR179.init: caught throwable:" + pe.getMessage());
            }
            pe.printStackTrace();
        }

        App.log(MainView.logChannel, "JSR179.init: finished init.");
    }

    public final void providerStateChanged(LocationProvider source, int newState)
    {
    }

    public final void locationUpdated(LocationProvider source, Location location)
    {
        // The provider calls this; run reads and clears the field, so only the latest fix between
        // two rounds is shown.
        this.lastLocation = location;
    }

    public final void run()
    {
        // Polling rounds left before the indicator falls back from "fix" to "searching".
        int roundsLeft = 0;
        App.log(MainView.logChannel, "JSR179.run: provider initialized: " + (this.provider != null) + ", for build: " + "Nokia_Series60E3FP1_en_US_uns" + ", version: " + MainView.VERSION);
        if (this.provider != null)
        {
            if (this.provider != null)
            {
                App.log(MainView.logChannel, "JSR179.run - Before try");
                try
                {
                    // Updates are requested at the interval from gpsSettings, with the API's
                    // timeout and maximum-age arguments set to 15 and 30 seconds.
                    this.provider.setLocationListener(this, MainView.gpsSettings.getValue(), 15, 30);
                   App.log(MainView.logChannel, "JSR179.run - Listener set");
                    running = true;
                    clearStopped();
                    // From 4, rounds without a fix count down 3, 2, 1, 0, and the fifth such round
                    // sets the indicator back to 1, about 75 seconds after the last fix.
                    roundsLeft = 4;
                    this.mainView.setGpsIndicator(1);
                }
                catch (Exception e)
                {
                    App.log(MainView.logChannel, "Error starting: " + e.getMessage());
                    // With running false the loop below is skipped and the listener is cleared at
                    // once.
                    running = false;
                    try
                    {
                        mainView.setGpsIndicator(0);
                    }
                    catch (Exception e2)
                    {
                        App.log(MainView.logChannel, "Error setting red: " + e2.getMessage());

                    }
                }
            }


            while (running)
            {
                if ((null != this.lastLocation) && (this.lastLocation.isValid()))
                {

                    final double latitude = this.lastLocation.getQualifiedCoordinates().getLatitude();
                    final double longitude = this.lastLocation.getQualifiedCoordinates().getLongitude();
                    final float altitude = this.lastLocation.getQualifiedCoordinates().getAltitude();

                    final Date curDate = new Date(System.currentTimeMillis());
                    final String dateText = StringUtil.formatDate(curDate);
                    Place gotSpot = new Place(Place.TYPE_POINT, "GPS fix on: " + dateText + "", latitude, longitude);
                    gotSpot.altitude = altitude;
                    App.log(MainView.logChannel, "JSR179.run: location: " + latitude + ", " + longitude);
                    this.mainView.showLocation(gotSpot, false);
                    // Clearing the fix means it is shown once, not again on every round.
                    this.lastLocation = null;
                    // running is checked again because stopTracking may have been called while the
                    // location was being shown.
                    if (running)
                    {
                        this.mainView.setGpsIndicator(2);
                    }
                    roundsLeft = 4;
                }
                else if (0 < roundsLeft)
                {
                    --roundsLeft;
                }
                else
                {
                    if (running)
                    {
                        this.mainView.setGpsIndicator(1);
                    }
                }
                try
                {
                    Thread.sleep(15 * 1000);
                }
                catch (Throwable pe)
                {
                }
             }

            // A null listener cancels updates, and setStopped then lets isStopped callers see that
            // the thread has finished.
            this.provider.setLocationListener(null, 30, 5, 15);
            setStopped();
            App.log(MainView.logChannel, "JSR179.run - GPS stopped!");
        }

    }

    /**
     * These are volatile because other threads write them through stopTracking while the loop
     * reads them.
     */
    private static volatile boolean running = false;
    private static volatile boolean stopped = true;

    public static void stopTracking()
    {
        GpsTracker.running = false;
    }

    public static boolean isRunning()
    {
        return GpsTracker.running;
    }


    public static void setStopped()
    {
        GpsTracker.stopped = true;
    }


    private static void clearStopped()
    {
        GpsTracker.stopped = false;
    }


    public static boolean isStopped()
    {
        return GpsTracker.stopped;
    }


    public Location lastLocation;
}
