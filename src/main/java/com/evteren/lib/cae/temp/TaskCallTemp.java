/*
 * Runs CallTemp.getXXX on an AsyncTask background thread, off the calling thread; onPostExecute
 * discards the returned value.
 */
package com.evteren.lib.cae.temp;

import android.os.AsyncTask;

//========================================
/**临时任务*/
//========================================
public class TaskCallTemp extends AsyncTask<Void, Void, Integer> {

	@Override
	protected Integer doInBackground(Void... arg0) {
		return CallTemp.getXXX();
	}

	@Override
	protected void onPostExecute(Integer result) {
	}

}
