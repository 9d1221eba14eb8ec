/*
 * Activity that only shows the testpage layout and keeps no state.
 */
package net.jalsaza.gqwidget.objs;

import android.app.Activity;
import android.os.Bundle;

public class TestPage
  extends Activity
{
  // --------------------------------------------------------------------------------
  @Override
  public void 
  onCreate( Bundle savedInstanceState ) 
  {
      super.onCreate( savedInstanceState );
      
      setContentView( R.layout.testpage );
  }
 
}
