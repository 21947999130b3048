/*
 * Holds one mutable static int, seed, with a fixed starting value.
 */
package box;

final class Constants {
	
	public static int seed = 0x612028;
	
}
