package com.syrovia.zxing;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.zxing.common.detector.MathUtils;

/**
 * <p>Encapsulates a point of interest (the location of a barcode in an image)进行拍照时候识别到码后，标识码的位置 返回此点。
 */
public class ResultPoint implements Parcelable
{

	/**
	 * 点的X坐标
	 */
	private final float x;
	/**
	 * 点的Y坐标
	 */
	private final float y;

	/**
	 * Coordinates are final, so a point never changes after construction.
	 */
	public ResultPoint(float x, float y)
	{
		this.x = x;
		this.y = y;
	}

	public final float getX()
	{
		return x;
	}

	public final float getY()
	{
		return y;
	}

	@Override
	public final boolean equals(Object other)
	{
		if (other instanceof ResultPoint)
		{
			ResultPoint otherPoint = (ResultPoint) other;
			// Exact float comparison with no tolerance, so points a fraction apart are unequal.
			return this.x == otherPoint.x && this.y == otherPoint.y;
		}
		return false;
	}

	@Override
	public final int hashCode()
	{
		// The int arithmetic may overflow and wrap, which is harmless for a hash.
		return 31 * Float.floatToIntBits(x) + Float.floatToIntBits(y);
	}

	@Override
	public final String toString()
	{
		// Output looks like "(1.5,2.0)". 25 is only the initial capacity.
		StringBuilder result = new StringBuilder(25);
		result.append('(');
		result.append(x);
		result.append(',');
		result.append(y);
		result.append(')');
		return result.toString();
	}

	/**
	 * <p>Orders an array of three ResultPoints in an order [A,B,C] such that AB is less than AC and BC is less than AC,
	 * and the angle between BC and BA is less than 180 degrees.</p>
	 *
	 * @param patterns array of three {@code ResultPoint} to order
	 */
	public static void orderBestPatterns(ResultPoint[] patterns)
	{

		// Find distances between pattern centers
		float zeroOneDistance = distance(patterns[0], patterns[1]);
		// Needs at least three non-null entries. Only the first three are read, and they are
		// reordered in place.
		float oneTwoDistance = distance(patterns[1], patterns[2]);
		float zeroTwoDistance = distance(patterns[0], patterns[2]);

		// B becomes the point opposite the longest side. On equal distances, the earlier branch
		// wins.
		ResultPoint pointA, pointB, pointC;
		// Assume one closest to other two is B; A and C will just be guesses at first
		if (oneTwoDistance >= zeroOneDistance && oneTwoDistance >= zeroTwoDistance)
		{
			pointB = patterns[0];
			pointA = patterns[1];
			pointC = patterns[2];
		}
		else if (zeroTwoDistance >= oneTwoDistance && zeroTwoDistance >= zeroOneDistance)
		{
			pointB = patterns[1];
			pointA = patterns[0];
			pointC = patterns[2];
		}
		else
		{
			pointB = patterns[2];
			pointA = patterns[0];
			pointC = patterns[1];
		}

		// Use cross product to figure out whether A and C are correct or flipped.
		// This asks whether BC x BA has a positive z component, which is the arrangement
		// we want for A, B, C. If it's negative, then we've got it flipped around and
		// should swap A and C.
		if (crossProductZ(pointA, pointB, pointC) < 0.0f)
		{
			// A negative cross product means A and C are mirrored. A zero result, meaning the
			// points are collinear, leaves them as they are.
			ResultPoint temp = pointA;
			pointA = pointC;
			pointC = temp;
		}

		// Example: for (0,0),(0,10),(10,0), side 1-2 (about 14.1) is longest, so B=(0,0). The
		// cross product 10*10-0*0=100 is positive, giving [(0,10),(0,0),(10,0)].
		patterns[0] = pointA;
		patterns[1] = pointB;
		patterns[2] = pointC;
	}

	/**
	 * 获得两个点间的距离
	 */
	public static float distance(ResultPoint pattern1, ResultPoint pattern2)
	{
		return MathUtils.distance(pattern1.x, pattern1.y, pattern2.x, pattern2.y);
	}

	/**
	 * <p>Returns the z component of the cross product between vectors BC and BA.</p>
	 */
	private static float crossProductZ(ResultPoint pointA, ResultPoint pointB, ResultPoint pointC)
	{
		float bx = pointB.x;
		float by = pointB.y;
		// The z component of BC x BA. Its sign gives the turn direction from BC to BA.
		return ((pointC.x - bx) * (pointA.y - by)) - ((pointC.y - by) * (pointA.x - bx));
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// Write order x then y must match the read order in createFromParcel.
		dest.writeFloat(this.x);
		dest.writeFloat(this.y);
	}

	public static final Parcelable.Creator<ResultPoint> CREATOR = new Parcelable.Creator<ResultPoint>()
	{
		public ResultPoint createFromParcel(Parcel source)
		{
			// Java evaluates arguments left to right, so the first float read becomes x.
			return new ResultPoint(source.readFloat(), source.readFloat());
		}

		public ResultPoint[] newArray(int size)
		{
			return new ResultPoint[size];
		}
	};
}
