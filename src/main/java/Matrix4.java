/**
 * Keeps its own copy of a 4x4 row-major matrix and multiplies 4-component vectors by it in place.
 * transform writes the products into the shared static temp first and then copies them back, so
 * vec is not overwritten while its components are still being read.
 */
public final class Matrix4
{
	private float[] matrix = new float[16];

	public void setMatrix(float[] mtx)
	{
		System.arraycopy(mtx, 0, matrix, 0, 16);
	}

	public void transform(float[] vec)
	{
		multiplyInto(matrix, vec);
		System.arraycopy(temp, 0, vec, 0, 4);
	}
	private static void multiplyInto(float[] mtx, float[] vec)
	{
		temp[0] = (mtx[0] * vec[0] + mtx[1] * vec[1] + mtx[2] * vec[2] + mtx[3] * vec[3]);
		temp[1] = (mtx[4] * vec[0] + mtx[5] * vec[1] + mtx[6] * vec[2] + mtx[7] * vec[3]);
		temp[2] = (mtx[8] * vec[0] + mtx[9] * vec[1] + mtx[10] * vec[2] + mtx[11] * vec[3]);
		temp[3] = (mtx[12] * vec[0] + mtx[13] * vec[1] + mtx[14] * vec[2] + mtx[15] * vec[3]);
	}

	private static float[] temp;

	static
	{
		float[] identity = {1f, 0f, 0f, 0f, 0f, 1f, 0f, 0f, 0f, 0f, 1f, 0f, 0f, 0f, 0f, 1f};
		temp = new float[4];
	}

}
