/*
 * Keeps car types in arrival order, keyed by id for updates and lookups, and turns them into a
 * name array in the current language for list widgets. Positions in that array match positions in
 * this list, so getCarTypeByPos and getPosById translate between a selected row and a car type.
 */
package az.myapps.dict;

import android.annotation.SuppressLint;
import android.content.Context;

import az.myapps.monde.utils.Globals;

import java.util.ArrayList;

@SuppressLint("SimpleDateFormat")
public class CarTypeList extends ArrayList<CarType> {

	private static final long serialVersionUID = 1L;
	Context context;
	
	public CarTypeList(Context context) {
		this.context = context;
	}

	/**
	 * Only the codes az, ru, en and tr fill an entry, and the language is read again for each
	 * element.
	 */
	public String[] getCarTypeAr() {
		String[] result = new String[this.size()];

		for (int i = 0; i < this.size(); i++) {
			if (Globals.getLang().equals("az")) {
				result[i] = this.get(i).name_az;
			} else if (Globals.getLang().equals("ru")) {
				result[i] = this.get(i).name_ru;
			} else if (Globals.getLang().equals("en")) {
				result[i] = this.get(i).name_en;
			} else if (Globals.getLang().equals("tr")) {
				result[i] = this.get(i).name_tr;
			}
		}
		return result;
	}


	public CarType getCarTypeByPos(int pos) {
		return this.get(pos);
	}

	public CarType getCarTypeByID(int carTypeId) {

		for (int i = 0; i < this.size(); i++) {
			if (this.get(i).id == carTypeId) {
				return this.get(i);
			}
		}

		return null;
	}

	/**
	 * An entry with the same id is replaced in place and keeps its position; otherwise the new
	 * type is appended, so repeated updates never duplicate an id.
	 */
	public void addCarType(CarType carType) {

		for (int i = 0; i < this.size(); i++) {
			if (this.get(i).id == carType.id) {
				this.set(i, carType);
				return;
			}
		}

		this.add(carType);
	}

	/**
	 * Returns -1 when no entry has this id.
	 */
	public int getPosById(int id) {

		for (int i = 0; i < this.size(); i++) {
			if (this.get(i).id == id) {
				return i;
			}
		}

		return -1;
	}

}
