package app.scene.data;

import engine.scene.base.RecyclableBase;

/**
 * The data node a widget is made from.
 */
public class WidgetData extends RecyclableBase {
	/**
	 * Kind of widget this data is made into, shared by every subclass.
	 */
	public int type;
}
