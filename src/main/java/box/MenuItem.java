/*
 * Plain data holder for one menu entry, filled in by Menu.parseMenu.
 */
package box;

final class MenuItem {

	public String title, subtitle;

	public int id, order;

	public boolean hasImage;

}
