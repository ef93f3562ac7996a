/*
 * Maps an integer resource code to drawables. The thousands part picks a background color
 * (1-based), and the remainder picks an overlay (1-based, with 0 meaning none). Being an enum with
 * one constant, INSTANCE is the single shared holder of both arrays.
 */
package de.fendeza.android.daysleft;

public enum ResourceManager {

	INSTANCE; // Singleton pattern
	

	/**
	 * Keeps only the color part, e.g. 3005 becomes 3000.
	 */
	public int getIconId(int code) {
		return (code / 1000) * 1000;
	}

	/**
	 * Keeps only the overlay part, e.g. 3005 becomes 5.
	 */
	public int getOverlayId(int code) {
		return code % 1000;
	}
	
	/**
	 * Color backgrounds in code order: thousands part n selects ids[n-1], so its ten entries cover
	 * codes 1000 through 10999.
	 */
	public final int[] ids = { R.drawable.red, R.drawable.blue,
			R.drawable.green, R.drawable.darkgreen, R.drawable.grey,
			R.drawable.lightblue, R.drawable.orange, R.drawable.pink,
			R.drawable.purple, R.drawable.yellow };

	/**
	 * Overlay part n of a code selects overlays[n-1]; OverlayAdapter lists them in this same
	 * order.
	 */
	public final int[] overlays = { R.drawable.o_address, R.drawable.o_appoint,
			R.drawable.o_attach, R.drawable.o_audio, R.drawable.o_bookmark,
			R.drawable.o_browser, R.drawable.o_cal, R.drawable.o_cd,
			R.drawable.o_cert, R.drawable.o_chat, R.drawable.o_construct,
			R.drawable.o_contact, R.drawable.o_face_angel,
			R.drawable.o_face_crying, R.drawable.o_face_devil,
			R.drawable.o_face_glasses, R.drawable.o_face_grin,
			R.drawable.o_face_kiss, R.drawable.o_face_monkey,
			R.drawable.o_face_plain, R.drawable.o_face_sad,
			R.drawable.o_face_smile_big, R.drawable.o_face_smile,
			R.drawable.o_face_surprise, R.drawable.o_face_wink,
			R.drawable.o_fotos, R.drawable.o_games2, R.drawable.o_games,
			R.drawable.o_heart, R.drawable.o_home, R.drawable.o_important,
			R.drawable.o_info, R.drawable.o_liners, R.drawable.o_mail,
			R.drawable.o_moon_clouds, R.drawable.o_moon, R.drawable.o_paint,
			R.drawable.o_paper, R.drawable.o_player, R.drawable.o_point,
			R.drawable.o_print, R.drawable.o_question, R.drawable.o_snow,
			R.drawable.o_stop, R.drawable.o_storm, R.drawable.o_sun,
			R.drawable.o_trashl, R.drawable.o_update, R.drawable.o_urgent,
			R.drawable.o_users, R.drawable.o_volume,
			R.drawable.o_weather_clouds, R.drawable.o_weather_overcast,
			R.drawable.o_weather_showers, R.drawable.o_star, R.drawable.o_ok,
			R.drawable.o_lock, R.drawable.picture, R.drawable.play,R.drawable.plus, R.drawable.server,
			R.drawable.smiley, R.drawable.smiley_sad, R.drawable.splash_green,
			R.drawable.star, R.drawable.sun, R.drawable.user, R.drawable.users,
			R.drawable.advanced, R.drawable.bit, R.drawable.books,
			R.drawable.burn, R.drawable.computer_on, R.drawable.credit_card,
			R.drawable.heineken, R.drawable.info, R.drawable.library,
			R.drawable.moon, R.drawable.movies, R.drawable.music,
			R.drawable.notebook, R.drawable.o_book, R.drawable.o_ipod,
			R.drawable.o_camera, R.drawable.o_ghost, R.drawable.o_gen,
			R.drawable.o_cake1, R.drawable.o_cake2, R.drawable.o_candycane,
			R.drawable.o_christmas1, R.drawable.o_christmas2,
			R.drawable.o_christmas3, R.drawable.o_cupcake, R.drawable.o_gift1,
			R.drawable.o_gift2, R.drawable.o_santa, R.drawable.o_soccer,
			R.drawable.o_softball, R.drawable.o_tree1, R.drawable.bag2_32,
			R.drawable.beach_chair_32, R.drawable.boiler_pan_32,
			R.drawable.box_32, R.drawable.cocktail_32, R.drawable.deer_32,
			R.drawable.fire_32, R.drawable.leisure_32, R.drawable.linux_32,
			R.drawable.phone_32, R.drawable.ring, R.drawable.santa_32,
			R.drawable.snowman_32, R.drawable.tree_32, };

	public int getIcon(int id) {
		// 3005 gives index 2 and ids[2]; a thousands part above ten, such as 12000, gives index
		// 11, which falls back to ids[0].
		int index = id/1000 - 1; // get the index of the icon
		// fall back to the first icon if the index is out of range
		if ( index < ids.length ) {
			return ids[index];
		} else {
			return ids[0];
		}
	}

	public int getIconOverlay(int id) {
		// 3005 gives index 4 and overlays[4]; 3000 gives index -1 and so -1, which callers treat
		// as no overlay by testing for values above 0.
		int index = id%1000 - 1; // get the index of the icon overlay
		// return -1 if overlay id is invalid
		if ( index > -1 && index < overlays.length ) {
			return overlays[index];
		} else {
			return -1;
		}
	}

}
