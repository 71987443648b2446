/*
 * Builds an in-memory list of goods items from a JSON array returned by the server, one GoodsItem
 * per array element, in server order. The constructor reads every field by name, so a missing key
 * or a wrong type aborts the whole build with JSONException. After construction the list can be
 * searched by id or flattened into arrays. The adapter field is left for callers to fill, as
 * ManageGoodsActivity does when drawing.
 */
package az.myapps.monde.personal;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodsList extends ArrayList<GoodsItem>{
	private static final long serialVersionUID = 1L;
	GoodsListAdapter adapter;
	@SuppressWarnings("unused")
	Context context;
	
	public GoodsList(Context context, JSONArray response) throws JSONException
	{
		JSONObject oneObject;
		this.context=context;
		for(int i=0;i<response.length();i++)
		{
			oneObject=response.getJSONObject(i);
			
			int id=oneObject.getInt("id");
			int muser_id=oneObject.getInt("muser_id");
			String name=oneObject.getString("name");					
			String length=oneObject.getString("length");			
			String height=oneObject.getString("height");			
			String width=oneObject.getString("width");			
			String volumn=oneObject.getString("volumn");			
			String mass=oneObject.getString("mass");			
			String palett=oneObject.getString("palett");			
			// Both dates start null and stay null if parsing fails. Because they share one try
			// block, a bad date_from also leaves date_to null, while a bad date_to keeps the
			// parsed date_from.
			Date date_from=null;
			Date date_to=null;
			try {
				date_from = new SimpleDateFormat("yyyy-MM-dd").parse(oneObject.getString("date_from"));
				date_to = new SimpleDateFormat("yyyy-MM-dd").parse(oneObject.getString("date_to"));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			int city_from_id=oneObject.getInt("city_from_id");
			int  city_to_id=oneObject.getInt("city_to_id");
			int car_type_id=oneObject.getInt("car_type_id");
			int goods_status_id=oneObject.getInt("goods_status_id");
			String address=oneObject.getString("address");
			String comments=oneObject.getString("comments");
			
			// The last argument is always 0 here, and goods_status_id is passed before
			// car_type_id, the reverse of the order they were read in.
			GoodsItem goodsItem = new GoodsItem(id,muser_id,name,length,height,width,volumn,mass,palett,date_from,date_to,
					city_from_id,city_to_id,goods_status_id,car_type_id,address,comments,0);
			
			this.add(goodsItem);
		}
		
	
	}
	
	/**
	 * The scan keeps going after a match, so with duplicate ids the last index wins; -1 means no
	 * item has that id.
	 */
	public int getPositionByID(int goods_id)
	{
		
		int result=-1;
		for(int i=0;i<this.size();i++)
		{
			if(this.get(i).id==goods_id)
				result=i;			
		}
		
		return result;
	}
	
	public GoodsItem[] toArr()
	{
		GoodsItem[] result=new GoodsItem[this.size()];
		int i=0;
		for(GoodsItem oneGood:this)
		{
			result[i]=oneGood;
			i++;
		}
		return result;
	}
	
	public String[] toStringArr()
	{
		String[] result=new String[this.size()];
		int i=0;
		for(GoodsItem oneGood:this)
		{
			result[i]=oneGood.name;
			i++;
		}
		return result;
	}
	
}
