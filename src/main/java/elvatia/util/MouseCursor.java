/*
 * Static helpers set a component's mouse cursor to the default, south-east resize or wait shape;
 * each casts its Object argument to Component, so any other type throws ClassCastException.
 */
package elvatia.util;

import java.awt.Component;
import java.awt.Cursor;

public class MouseCursor {

    public MouseCursor()
    {

    }

    public static void setDefaultCursol(Object frame)
    {
    	Cursor cur = new Cursor(Cursor.DEFAULT_CURSOR);
        ((Component)frame).setCursor(cur);
    }

    public static void setResizeCursol(Object frame)
    {
		Cursor cur = new Cursor(Cursor.SE_RESIZE_CURSOR);
        ((Component)frame).setCursor(cur);
    }

    public static void setWaitCursol(Object frame)
    {
		Cursor cur = new Cursor(Cursor.WAIT_CURSOR);
        ((Component)frame).setCursor(cur);
    }

}
