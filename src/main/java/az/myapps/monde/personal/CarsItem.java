package az.myapps.monde.personal;

/**
 * Plain holder for one car of the user.
 */
public class CarsItem {
	public int id;
	public String name;
	public int type_id;
	/**
	 * Stores the values as given; nothing is checked or copied.
	 */
	public CarsItem(int id, String name, int type_id) {
		this.id = id;
		this.name = name;
		this.type_id = type_id;
	}
}
