/*
 * Swaps values between two stored pairs: the first setPair call fixes pairA and pairB, later calls
 * replace altA and altB, and each map method exchanges its pair and alt values, returning others
 * unchanged.
 */
package unnamed;

public final class PairMapper
{
	private boolean hasFirst = false;
	private int pairA;
	private int pairB;
	private int altA;
	private int altB;
	
	public final void setPair(int a, int b)
	{
		if (!hasFirst)
		{
			pairA = a;
			pairB = b;
			hasFirst = true;
			return;
		}
		else
		{
			altA = a;
			altB = b;			
		}
	}

	public final int mapFirst(int x)
	{
		if (x == pairA)
		{
			return altA;
		}
		else if (x == altA)
		{
			return pairA;
		}
		return x;
	}
	
	public final int mapSecond(int x)
	{
		if (x == pairB)
		{
			return altB;
		}
		else if (x == altB)
		{
			return pairB;
		}
		return x;
	}

}
