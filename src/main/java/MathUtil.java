/*
 * Static helpers for games: a random generator seeded from the current time, an inclusive random
 * range, an integer square root found by binary search, a rounded distance, and an in-place sort
 * of points by their y value.
 */
import java.util.Date;
import java.util.Random;

public final class MathUtil {
	public static Random random;
	
	static {
		random = new Random(new Date().getTime());
	}

	public static int randomRange(int min, int max) {
		// The result includes both ends. For randomRange(3, 5), the remainder is between -2 and 2,
		// its absolute value is 0 to 2, and the result is 3 to 5.
		return min + abs(random.nextInt() % (max - min + 1));
	}

	public static int abs(int x) {
		if (x < 0) return -x;
		return x;
	}

	/**
	 * Binary search between i and num. When the two are adjacent, it returns whichever one's
	 * square is nearer to val: for val 10, 3 beats 4.
	 */
	private static int sqrtBounded(int val, int upper) {
		int num;
		int i, j;

		if (upper * upper < val) {
			return upper + 1;
		}

		i = 0;
		num = upper;

		while ((i * i) != val) {
			int m;

			m = (num) * (num);
			if (m == val) {
				return num;
			}

			if (num - i < 2) {
				if ((num * num) - val > val - (i * i)) {
					return i;
				}
				return num;
			}

			j = (num - i) / 2 + i;
			m = j * j;

			if (m == val) {
				return j;
			}

			if (m > val) {
				num = j;
				continue;
			}

			if (m < val) {
				i = j;
				continue;
			}
		}

		return i;
	}

	public static int distance(int x1, int y1, int x2, int y2) {
		int magnitude = (x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2);
		if (magnitude < 1)	return 0;
		if (magnitude == 1) return 1;

		// Any squared distance above 250000 makes the result 501.
		return sqrtBounded(magnitude, 500);
	}

	/**
	 * Bubble sort by [1], in ascending order. It copies the values rather than swapping the row
	 * arrays, and it stops after a pass that makes no swaps.
	 */
	public static void sortByY(int[][] points) {
		int temp[] = new int[2];
		boolean swap;
		int i, j;

		for (i = 0; i < points.length - 1; i++) {
			swap = false;
			for (j = points.length - 2; j >= i; j--) {
				if (points[j + 1][1] < points[j][1]) {
					temp[0] = points[j + 1][0];
					temp[1] = points[j + 1][1];

					points[j + 1][0] = points[j][0];
					points[j + 1][1] = points[j][1];

					points[j][0] = temp[0];
					points[j][1] = temp[1];
					swap = true;
				}
			}
			if (!swap) {
				break;
			}
		}
	}
}
