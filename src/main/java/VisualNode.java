/**
 * Base class for scene graph nodes that have both
 * local transform and visibility state. Provides
 * basic active/inactive control.
 */
public abstract class VisualNode extends Renderable3D {

	// Visibility / activity flag. True = active/visible.
	public boolean visible = true;

	/**
	 * Only flips the flag; subclasses such as groups extend it to their children.
	 */
	public void setActive(boolean active) {
		visible = active;
	}


}
