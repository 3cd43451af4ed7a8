/*
 * Holds fixed lists of decoration part names as public static LinkedLists, each filled by add
 * calls in the instance initializer of an anonymous subclass. There are three pairs, each a model
 * list and a candle list: a full pair, a FREE pair and an NHN pair. LinkedList keeps insertion
 * order, so any code iterating a list sees the names in the order written here. The fields are
 * neither final nor unmodifiable, so an add or remove anywhere changes the list for every later
 * reader.
 */
package jp.co.fenravan.hapideko2d;

import java.util.Collection;
import java.util.LinkedList;

public class PartsItems {
    /**
     * 83 names in three groups of 37, 25 and 21; the first 25 are exactly DECO_MODEL_FREE, in the
     * same order.
     */
    public static Collection<String> DECO_MODEL = new LinkedList<String>() {
        {
        	// Each list is built once, when PartsItems is first initialised, by these add calls.
        	add("choco_0");
            add("choco_1");
            add("strawberry0");
            add("berry");
            add("cream_w");
            add("cream_p");
            add("cream_b");
            add("cream2_w");
            add("cream2_p");
            add("cream2_b");
            add("fruits");
            add("gin");
            add("leaf");
            add("piyo");
            add("pudding");
            add("santa");
            add("snowman");
            add("cookie_bear");
            add("cookie_star");
            add("cookie_stick");
            add("cookie_heart");
            add("cookie_plate");
            add("choco_roll");
            add("heart_prezzel");
            add("ramestar");
            // From here on the names appear in neither DECO_MODEL_FREE nor DECO_MODEL_NHN. The
            // strawberry_face entries keep the written order 1, 0, 3, 2, because iteration follows
            // add order, not numeric order.
            add("strawberry_face1");
            add("strawberry_face0");
            add("strawberry_face3");
            add("strawberry_face2");
            add("ice_blue");
            add("ice_pink");
            add("ice_brown");
            add("ice_green");
            add("cross_brown");
            add("cross_green");
            add("skull_boy");
            add("skull_girl");
            
            add("ghost");
            add("web");
            add("choco_kuzu");
            add("heart_strawberry_w");
            add("heart_strawberry_p");
            add("heart_strawberry_b");
            add("candy_stick_0");
            add("candy_stick_1");
            add("candy_stick_2");
            add("candy_stick_3");
            add("star_small_0");
            add("star_small_1");
            add("star_small_2");
            add("happy_birthday");
            add("bear_boy");
            add("bear_girl");
            add("cream_mini_0");
            add("i_love_you");
            add("gumi_pink");
            add("pearl");
            add("heart_cream");
            add("heart_stick_0");
            add("heart_stick_1");
            add("heart_stick_2");
            add("heart_stick_3");
            
            add("cream_mini_1");
            add("macaron0");
            add("macaron1");
            add("macaron2");
            add("ribbon0");
            add("ribbon1");
            add("heart_flower");
            add("heart_lace");
            add("pop_heart_green");
            add("pop_heart_red");
            add("ball1");
            add("milk_kuzu");
            add("pink_kuzu");
            add("butterfly");
            add("cream_mini_2");
            add("rose_0");
            add("rose_1");
            add("rose_2");
            add("ball0");
            add("grains0");
            add("grains1");
        }
   };

    /**
     * 57 candle names: ten digits, then 39 entries from candle_col_0 to candle_char_z, then eight
     * more. The first 17 equal DECO_CANDLE_FREE and DECO_CANDLE_NHN.
     */
    public static Collection<String> DECO_CANDLE = new LinkedList<String>() {
        {
            // candle_num_0 to candle_num_9 run in digit order, so each one's position in the list
            // equals its digit.
            add("candle_num_0");
            add("candle_num_1");
            add("candle_num_2");
            add("candle_num_3");
            add("candle_num_4");
            add("candle_num_5");
            add("candle_num_6");
            add("candle_num_7");
            add("candle_num_8");
            add("candle_num_9");
            
            add("candle_col_0");
            add("candle_col_1");
            add("candle_col_2");
            add("candle_col_3");
            add("candle_col_4");
            add("candle_col_5");
            add("candle_skull");
            // The star candles are listed from 3 down to 0.
            add("candle_star3");
            add("candle_star2");
            add("candle_star1");
            add("candle_star0");
            add("candle_thick_0");
            add("candle_thick_1");
            // All 26 letters, a to z, in alphabetical order.
            add("candle_char_a");
            add("candle_char_b");
            add("candle_char_c");
            add("candle_char_d");
            add("candle_char_e");
            add("candle_char_f");
            add("candle_char_g");
            add("candle_char_h");
            add("candle_char_i");
            add("candle_char_j");
            add("candle_char_k");
            add("candle_char_l");
            add("candle_char_m");
            add("candle_char_n");
            add("candle_char_o");
            add("candle_char_p");
            add("candle_char_q");
            add("candle_char_r");
            add("candle_char_s");
            add("candle_char_t");
            add("candle_char_u");
            add("candle_char_v");
            add("candle_char_w");
            add("candle_char_x");
            add("candle_char_y");
            add("candle_char_z");
            
            add("candle_ex");
            add("candle_question");
            add("candle_heart");
            add("candle_heart_blue");
            add("candle_heart_pink");
            // The elegance candles keep the written order 2, 0, 1.
            add("candle_elegance_2");
            add("candle_elegance_0");
            add("candle_elegance_1");
        }
    };
    /**
     * The first 25 entries of DECO_MODEL, choco_0 through ramestar, in the same order.
     */
    public static Collection<String> DECO_MODEL_FREE = new LinkedList<String>() {
        {
            add("choco_0");
            add("choco_1");
            add("strawberry0");
            add("berry");
            add("cream_w");
            add("cream_p");
            add("cream_b");
            add("cream2_w");
            add("cream2_p");
            add("cream2_b");
            add("fruits");
            add("gin");
            add("leaf");
            add("piyo");
            add("pudding");
            add("santa");
            add("snowman");
            add("cookie_bear");
            add("cookie_star");
            add("cookie_stick");
            add("cookie_heart");
            add("cookie_plate");
            add("choco_roll");
            add("heart_prezzel");
            add("ramestar");
        }
   };

    /**
     * The first 17 entries of DECO_CANDLE: the ten digits, the six candle_col entries and
     * candle_skull.
     */
    public static Collection<String> DECO_CANDLE_FREE = new LinkedList<String>() {
        {
            add("candle_num_0");
            add("candle_num_1");
            add("candle_num_2");
            add("candle_num_3");
            add("candle_num_4");
            add("candle_num_5");
            add("candle_num_6");
            add("candle_num_7");
            add("candle_num_8");
            add("candle_num_9");
            
            add("candle_col_0");
            add("candle_col_1");
            add("candle_col_2");
            add("candle_col_3");
            add("candle_col_4");
            add("candle_col_5");
            add("candle_skull");
        }
    };
    /**
     * 34 names: the FREE model list without choco_1, followed by ten names found in no other list
     * here.
     */
    public static Collection<String> DECO_MODEL_NHN = new LinkedList<String>() {
        {
            add("choco_0");
            add("strawberry0");
            add("berry");
            add("cream_w");
            add("cream_p");
            add("cream_b");
            add("cream2_w");
            add("cream2_p");
            add("cream2_b");
            add("fruits");
            add("gin");
            add("leaf");
            add("piyo");
            add("pudding");
            add("santa");
            add("snowman");
            add("cookie_bear");
            add("cookie_star");
            add("cookie_stick");
            add("cookie_heart");
            add("cookie_plate");
            add("choco_roll");
            add("heart_prezzel");
            add("ramestar");
            
            // From here on the names occur only in this NHN list.
            add("bear1");
            add("bear2");
            add("apple");
            add("bunya");
            add("heart_left");
            add("heart_right");
            add("sc_logo");
            add("jewel_yellow");
            add("jewel_blue");
            add("big_ribbon");
        }
   };

    /**
     * Same 17 names, in the same order, as DECO_CANDLE_FREE. The two are separate objects, so
     * changing one leaves the other as it is.
     */
    public static Collection<String> DECO_CANDLE_NHN = new LinkedList<String>() {
        {
            add("candle_num_0");
            add("candle_num_1");
            add("candle_num_2");
            add("candle_num_3");
            add("candle_num_4");
            add("candle_num_5");
            add("candle_num_6");
            add("candle_num_7");
            add("candle_num_8");
            add("candle_num_9");
            
            add("candle_col_0");
            add("candle_col_1");
            add("candle_col_2");
            add("candle_col_3");
            add("candle_col_4");
            add("candle_col_5");
            add("candle_skull");
        }
    };
}
