/*
 * A scene-graph group node that keeps child VisualNodes in a Vector, with childCount tracking its
 * size. setActive passes the flag down to every child. render3D combines this node's local matrix
 * with the parent's matrix and hands the combined matrix to each child in turn.
 */
import com.mascotcapsule.micro3d.v3.Graphics3D;

import java.util.Vector;

public class GroupNode extends VisualNode
{
	public float[] matrix = new float[16];
	public Vector children = new Vector();
	/**
	 * Must equal children.size(): addChild always increments it, and removeChild decrements it
	 * only when an element was actually removed.
	 */
	public int childCount = 0;

	public final void addChild(VisualNode visual)
	{
		this.children.addElement(visual);
		this.childCount++;
	}

	public final VisualNode getChild(int index)
	{
		return(VisualNode)this.children.elementAt(index);
	}

	public final void removeChild(VisualNode visual)
	{
		// Vector.removeElement drops only the first match, so a node added twice needs two
		// removals.
		if ((this.childCount > 0) && (this.children.removeElement(visual)))
		{
			this.childCount--;
		}
	}

	public final void setActive(boolean active)
	{
		super.setActive(active);

		for (int i = 0; i < this.childCount; i++)
		{
			VisualNode visNode = getChild(i);
			visNode.setActive(active);
		}
	}

	public final void render3D(float[] parentMatrix, Graphics3D graphics3D)
	{
		getMatrix(this.matrix);
		multiply(parentMatrix, this.matrix);
		// The product left in the inherited result array is copied into matrix, so the children
		// receive this node's combined transform.
		System.arraycopy(result, 0, this.matrix, 0, 16);
		for (int i = 0; i < childCount; i++)
		{
			VisualNode visNode = getChild(i);
			visNode.render3D(this.matrix, graphics3D);
		}
	}

}
