/*
 * Home-screen widget provider that builds the widget's view, makes a tap open GQBrowser3, pushes
 * that view to the given widget ids and starts GQService. onUpdate also stores the manager and ids
 * in static fields, so the static getters return null until the first update has run and the
 * latest values after that. A GQ_WIDGET_UPDATE broadcast passes the widget ids it carries on to
 * GQService by starting it again with them as an extra.
 */
package net.jalsaza.gqwidget.objs;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

public 
class GQWidgetProvider
	extends AppWidgetProvider
{
  private static final String TAG           = "GQWidgetProvider";
  
  /**
   * Action compared in onReceive; the field is public and not final, so assigning it changes which
   * broadcast action is handled.
   */
  public static String GQ_WIDGET_UPDATE     = "GQ_WIDGET_UPDATE";
  
  private static final String text = "This is the static text\n"+
                                     "It it to impose a Golden Thought\n" +
                                     "It has many lines as Golden Thought are typically long\n";
    
  /**
   * Static, so it is shared by every provider instance and is overwritten on each onUpdate call.
   */
  private static AppWidgetManager _appWidgetManager = null;
  
  private static int[] _appWidgetIds                = null;
  
  // --------------------------------------------------------------------------------
  @Override
  public void
  onUpdate( Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds )
  {
      super.onUpdate( context, appWidgetManager, appWidgetIds );
      
      GQTools.logDebug( TAG, "onUpdate(): ... " );
      _appWidgetManager = appWidgetManager;
      _appWidgetIds     = appWidgetIds;
      
      // One view object is built and applied to all ids, so every widget instance gets the same
      // layout and click target.
      RemoteViews     widgetView  = new RemoteViews( context.getPackageName(), R.layout.widget_layout_4x1 );
      Intent          svcIntent   = new Intent( context, GQService.class );

      Intent          brwsAct     = new Intent( context, GQBrowser3.class );
      brwsAct.putExtra( "net.jalsaza.gqwidget.WIDGET_CLICKED", 123 );
      // Request code 0 with no flags, so each update asks for the same pending intent for this
      // activity and extra.
      PendingIntent   pendingIntent = PendingIntent.getActivity(context, 0, brwsAct, 0);
      
      GQTools.logDebug( TAG, "Creating onClick handler: " + context.getPackageName() + "; browser=" + brwsAct.toString() + "; " );
      widgetView.setOnClickPendingIntent( R.id.llWidget, pendingIntent );
      
      // Push update for this widget to the home screen
      appWidgetManager.updateAppWidget( appWidgetIds, widgetView);

      // Start the service
      context.startService( svcIntent );
  }
  
 // ------------------------------------------------------------------------
 @Override
 public void 
 onReceive( Context context, Intent intent ) 
 {
   // The base class handles the standard widget broadcasts, which is how onUpdate gets called, so
   // the check below only adds the custom action.
   super.onReceive( context, intent );
   String act = intent.getAction();

   // Process request for update ...
   if( GQ_WIDGET_UPDATE.equals( act ) ) 
   {
     GQTools.logDebug( TAG, "onReceive(): received [" + GQ_WIDGET_UPDATE + "]" );
     
     // Null if the sender set no ids extra; it is passed on to the service as it is.
     int[]  appWidgetIds = intent.getIntArrayExtra( AppWidgetManager.EXTRA_APPWIDGET_IDS );
     GQTools.logDebug( TAG, "onReceive(): appWidgetIds=" + GQTools.intArrayToString( appWidgetIds ) );
     
     Intent svcIntent = new Intent( context, GQService.class );
     svcIntent.putExtra( AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds );
     context.startService( svcIntent );
   }
 }
  
  // ================================================================================
  public static AppWidgetManager
  getAppWidgetManager()
  {
    // Null until onUpdate has run at least once in this process.
    return _appWidgetManager;
  }


  // ================================================================================
  public static int[]
  getAppWidgetIds()
  {
    return _appWidgetIds;
  }
}
