/*
 * Returns one star name picked at random from a fixed list, each list entry being equally likely.
 */
package jp.gr.java_conf.appdev.main;

public class NameGenerator {
	static public String getName() {
		String ret;
		
		String[] list = {
			"Sirius",
			"Canopus",
			"Arcturus",
			"Vega",
			"Capella",
			"Rigel",
			"Procyon",
			"Betelgeuse",
			"Achernar",
			"Hadar",
			"Altair",
			"Acrux",
			"Aldebaran",
			"Spica",
			"Antares",
			
			"Pollux",
			"Fomalhaut",
			"Deneb",
			"Mimosa",
			"Regulus",
			"Adara",
			"Castor",
			"Shaula",
			"Gacrux",
			"Bellatrix",
			
			"Miaplacidus",
			"Alnilam",
			"Alioth",
			"Alnitak",
			"Dubhe",
			"Mirfak",
			"Wezen",
			"Benetnasch",
			"Sargas",
			"Alhena",
			
			"Peacock",
			"Atria",
			"Avior",
			"Algieba",
			"Hamal",
			"Murzim",
			"Alphard",
			"Polaris",
			"Saiph",
			"Nunki",

			
			"Alpheratz",
			"Menkent",
			"Mirach",
			"Almach",
			"Algol",
			"Gruid",
			"Denebola",
			"Muhlifain",
			"Etamin",
			"Sadr",
			
			"Aspidiske",
			"Naos",
			"Schedar",
			"Birdun",
			"Mizar",
			"Caph",
			"Wei",
			"Dschubba",
			"Merak",
			"Ankaa",
			
			"Girtab",
			"Aludra",
			"Enif",
			"Mintaka",
			"Scheat",
			"Sabik",
			"Phecda",
			"Alderamin",
			"Markab",
			"Tsih",
			
			"Gienah",
			"Markab"
		};
		// Math.random is in [0, 1), so the truncated product lies in 0 to length−1. With 77
		// entries a draw of 0.5 gives index 38, Algieba. A name listed twice is twice as likely.
		int index = (int)(Math.random() * list.length); 
		ret = list[index];
		
		return ret;
	}
}
