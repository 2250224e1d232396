/*
 * Mode flags for the file dialog; the main activity sends MODE_OPEN.
 */
package bririrel.blogspot.com.smdcode;

public class SelectionMode{
  public final static int MODE_CREATE=0;
  public final static int MODE_OPEN=1;

}
