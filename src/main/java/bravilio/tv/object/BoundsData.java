package bravilio.tv.object;

/**
 * Placeholder element type for the guide's bounds list. Callers only create and hold the list,
 * so the class has no members yet.
 */
public class BoundsData {

}
