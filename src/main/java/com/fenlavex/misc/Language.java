/*
 * Holds the UI strings for one language in static fields that setLanguage fills from a language
 * string, so callers read the fields directly after that call.
 */
package com.fenlavex.misc;

public class Language {
	/**
	 * These are null until setLanguage has run at least once.
	 */
	public static String NAMING, YES, NO;
	/**
	 * Each index is fixed in every branch: 0 hungry, 1 dirty, 2 tired, 3 in poor shape.
	 */
	public static String[] NOTIFICATION = new String[4];
	/**
	 * Matches by substring, tested in the order pt, es, ru, pl, so "pt_BR" selects Portuguese and
	 * any string containing none of the four falls back to English. A null argument throws
	 * NullPointerException. Each call overwrites every field and all four notification slots.
	 */
	public static void setLanguage(String language){
		if(language.contains("pt")){
			NAMING = "Nome do seu Hamster";
			YES = "sim";
			NO = "nenhuma";
			NOTIFICATION[2] = "está cansado!";
			NOTIFICATION[1] = "está sujo!!";
			NOTIFICATION[0] = "está com fome!";
			NOTIFICATION[3] = "está em má forma!";
		}else if(language.contains("es")) {
			NAMING = "El nombre de su Hamster";
			YES = "sí";
			NO = "no";
			NOTIFICATION[2] = "es cansado!";
			NOTIFICATION[1] = "es sucio!";
			NOTIFICATION[0] = "está hambriento!";
			NOTIFICATION[3] = "está en mal estado!";
		}else if(language.contains("ru")) {
			NAMING = "Назовите ваш Hamster";
			YES = "Да";
			NO = "Нет";
			NOTIFICATION[2] = "устал!";
			NOTIFICATION[1] = "грязный!";
			NOTIFICATION[0] = "голоден!";
			NOTIFICATION[3] = "находится в плохом состоянии!";
		}else if (language.contains("pl")) {
			NAMING = "Nazwij Hamster";
			YES = "Tak";
			NO = "Nie";
			NOTIFICATION[2] = "jest zmęczony!";
			NOTIFICATION[1] = "jest brudny!";
			NOTIFICATION[0] = "jest głodny!";
			NOTIFICATION[3] = "jest w złym stanie!";
		}else{
			NAMING = "Name your Hamster";
			YES = "Yes";
			NO = "No";
			NOTIFICATION[2] = "is tired!";
			NOTIFICATION[1] = "is dirty!";
			NOTIFICATION[0] = "is hungry!";
			NOTIFICATION[3] = "is in poor shape!";
		}
	}
}
