package unnamed;

/**
 * Monster stat coefficients: coefficients[row][stat][4] holds c0..c3 of the cubic
 * c0*n*n*n/100 + c1*n*n/100 + c2*n/100 + c3/100 in the monster level n, for the 12 stats
 * (0 health, 4 attack, 5 defence, 11 experience reward). It is table A of /bin/kk.bin, which
 * StageLoader reads at start-up before any monster exists.
 */
public final class StatTable {
	public static short[][][] coefficients = StageLoader.statCoefficients;
}
