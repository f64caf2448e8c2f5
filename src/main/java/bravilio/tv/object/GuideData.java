/*
 * Carries no state; its only member is an empty no-argument constructor.
 */
package bravilio.tv.object;

public class GuideData {

	public GuideData() {
		
	}
}
