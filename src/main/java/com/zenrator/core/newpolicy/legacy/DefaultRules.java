/*
 * Holds a fixed table of bundled rule file names and answers whether a given file name is one of
 * them. The static initializer sorts the table in place once, during class initialization, and
 * contains is the only reader of it. The array is private and nothing after the sort writes to it,
 * so concurrent lookups share no mutable state. Both the sort and the search use natural String
 * order; if either one were changed to use a Comparator, the other would need the same Comparator.
 */
package com.zenrator.core.newpolicy.legacy;

import java.util.Arrays;

/**
 * Utility class that holds a list of all the bundled rules. This is used to
 * determine if the configured rules are all bundled or if the user has
 * configured a custom rule.
 * 
 */
public class DefaultRules {

	/**
	 * Entries may be listed in any order, because the static block sorts them before any lookup.
	 * Names are matched exactly and case-sensitively against the whole file name. For example,
	 * "Rule1001.xml" or "rules/rule1001.xml" is not found even though "rule1001.xml" is. A
	 * repeated entry does no harm to the search. Natural String order puts upper-case letters
	 * first, so "Nato5Rules.xml" and "ZenraTorRules.xml" sort ahead of every "rule..." name. Digits
	 * compare as characters, not numbers, so "rule1101.xml" sorts before "rule11019500.xml"
	 * because '.' is below '9'.
	 */
	private static final String[] RULES = { "et1093657899758.xml", "et1093746875496.xml", "et1094004162651.xml",
			"et1094237494447.xml", "et1100218706192.xml", "et1100220436328.xml", "et1122597700.xml",
			"et1161194003361.xml", "folder1100218595894.xml", "Nato5Rules.xml", "rootNode.xml", "rule1001.xml",
			"rule1002.xml", "rule1003.xml", "rule1004.xml", "rule1005.xml", "rule1006.xml", "rule1007.xml",
			"rule1008.xml", "rule1009.xml", "rule1010.xml", "rule1011.xml", "rule1012.xml", "rule1013.xml",
			"rule1014.xml", "rule1015.xml", "rule1016.xml", "rule1017.xml", "rule1018.xml", "rule1019.xml",
			"rule1020.xml", "rule1021.xml", "rule1022.xml", "rule1023.xml", "rule1024.xml", "rule1025.xml",
			"rule1026.xml", "rule1027.xml", "rule1028.xml", "rule1029.xml", "rule1030.xml", "rule1031.xml",
			"rule1032.xml", "rule1033.xml", "rule1034.xml", "rule1035.xml", "rule1036.xml", "rule1037.xml",
			"rule1038.xml", "rule1039.xml", "rule1040.xml", "rule1041.xml", "rule1042.xml", "rule1043.xml",
			"rule1044.xml", "rule1045.xml", "rule1046.xml", "rule1047.xml", "rule1048.xml", "rule1049.xml",
			"rule1050.xml", "rule1051.xml", "rule1052.xml", "rule1053.xml", "rule1054.xml", "rule1055.xml",
			"rule1056.xml", "rule1057.xml", "rule1058.xml", "rule1059.xml", "rule1060.xml", "rule1061.xml",
			"rule1062.xml", "rule1063.xml", "rule1064.xml", "rule1065.xml", "rule1066.xml", "rule1067.xml",
			"rule1068.xml", "rule1069.xml", "rule1070.xml", "rule1071.xml", "rule1072.xml", "rule1073.xml",
			"rule1074.xml", "rule1075.xml", "rule1076.xml", "rule1077.xml", "rule1078.xml", "rule1079.xml",
			"rule1080.xml", "rule1081.xml", "rule1082.xml", "rule1083.xml", "rule1084.xml", "rule1085.xml",
			"rule1086.xml", "rule1087.xml", "rule1088.xml", "rule1089.xml", "rule1090.xml", "rule1091.xml",
			"rule1092.xml", "rule1093.xml", "rule1094.xml", "rule1095.xml", "rule1096.xml", "rule1097.xml",
			"rule1098.xml", "rule1099.xml", "rule1100.xml", "rule1101.xml", "rule11019500.xml", "rule1102.xml",
			"rule11020187.xml", "rule11020234.xml", "rule11020265.xml", "rule11020296.xml", "rule11020312.xml",
			"rule11020343.xml", "rule11020562.xml", "rule11020656.xml", "rule11020671.xml", "rule11020687.xml",
			"rule11020843.xml", "rule11020921.xml", "rule11020984.xml", "rule11021046.xml", "rule11021187.xml",
			"rule11021296.xml", "rule11021297.xml", "rule11021328.xml", "rule11021343.xml", "rule11021468.xml",
			"rule11021500.xml", "rule11021501.xml", "rule11021796.xml", "rule11021953.xml", "rule11022031.xml",
			"rule11022078.xml", "rule11022187.xml", "rule11022218.xml", "rule11022281.xml", "rule11022296.xml",
			"rule11022297.xml", "rule11022312.xml", "rule11022343.xml", "rule11022359.xml", "rule11022390.xml",
			"rule11022453.xml", "rule11022500.xml", "rule11022640.xml", "rule11022750.xml", "rule11022875.xml",
			"rule11022890.xml", "rule11022984.xml", "rule11023109.xml", "rule11023110.xml", "rule11023218.xml",
			"rule11023265.xml", "rule11023390.xml", "rule11023391.xml", "rule11023453.xml", "rule11023484.xml",
			"rule11023500.xml", "rule11023531.xml", "rule11023578.xml", "rule11023703.xml", "rule11023843.xml",
			"rule11023921.xml", "rule11023937.xml", "rule11023953.xml", "rule11023968.xml", "rule11024000.xml",
			"rule11024015.xml", "rule11024016.xml", "rule11024078.xml", "rule11024171.xml", "rule11024187.xml",
			"rule11024218.xml", "rule11024265.xml", "rule11024281.xml", "rule11024343.xml", "rule11024359.xml",
			"rule11024578.xml", "rule11024703.xml", "rule11024734.xml", "rule11024843.xml", "rule11024968.xml",
			"rule11024969.xml", "rule11025062.xml", "rule11025078.xml", "rule11025093.xml", "rule11025094.xml",
			"rule11025218.xml", "rule11025250.xml", "rule11025343.xml", "rule11025390.xml", "rule11025656.xml",
			"rule11025657.xml", "rule11025703.xml", "rule11025734.xml", "rule11025765.xml", "rule11025796.xml",
			"rule11025890.xml", "rule11025921.xml", "rule11025922.xml", "rule11025923.xml", "rule11025953.xml",
			"rule11026000.xml", "rule11026203.xml", "rule11026204.xml", "rule11026250.xml", "rule11026296.xml",
			"rule11026312.xml", "rule11026343.xml", "rule11026437.xml", "rule11026453.xml", "rule11026454.xml",
			"rule11026609.xml", "rule11026953.xml", "rule11026984.xml", "rule11027046.xml", "rule11027078.xml",
			"rule11027265.xml", "rule11027281.xml", "rule11027312.xml", "rule11027343.xml", "rule11027359.xml",
			"rule11027484.xml", "rule11027625.xml", "rule11027812.xml", "rule11027859.xml", "rule11027906.xml",
			"rule11027984.xml", "rule11028250.xml", "rule11028359.xml", "rule11028421.xml", "rule11028562.xml",
			"rule11028640.xml", "rule11028687.xml", "rule11028734.xml", "rule11028781.xml", "rule11028828.xml",
			"rule11028906.xml", "rule11029078.xml", "rule11029187.xml", "rule11029188.xml", "rule11029203.xml",
			"rule11029296.xml", "rule11029328.xml", "rule11029359.xml", "rule11029453.xml", "rule11029468.xml",
			"rule11029625.xml", "rule11029640.xml", "rule11029641.xml", "rule11029718.xml", "rule11029719.xml",
			"rule11029765.xml", "rule11029859.xml", "rule11029984.xml", "rule11029985.xml", "rule1103.xml",
			"rule1104.xml", "rule1105.xml", "rule1106.xml", "rule1107.xml", "rule1108.xml", "rule1109.xml",
			"rule1110.xml", "rule1111.xml", "rule1112.xml", "rule1113.xml", "rule1114.xml", "rule1115.xml",
			"rule1116.xml", "rule1117.xml", "rule1118.xml", "rule1119.xml", "rule1120.xml", "rule1121.xml",
			"rule1122.xml", "rule1123.xml", "rule1124.xml", "rule1125.xml", "rule1126.xml", "rule1127.xml",
			"rule1128.xml", "rule1129.xml", "rule1130.xml", "rule1131.xml", "rule1132.xml", "rule1133.xml",
			"rule1134.xml", "rule1135.xml", "rule1136.xml", "rule1137.xml", "rule1138.xml", "rule1139.xml",
			"rule1140.xml", "rule1141.xml", "rule1142.xml", "rule1143.xml", "rule1144.xml", "rule1145.xml",
			"rule1146.xml", "rule1147.xml", "rule1148.xml", "rule1149.xml", "rule1150.xml", "rule1151.xml",
			"rule1152.xml", "rule1153.xml", "rule1154.xml", "rule1157.xml", "rule1158.xml", "rule1159.xml",
			"rule1160.xml", "rule1161.xml", "rule1162.xml", "rule1163.xml", "rule1166.xml", "rule1167.xml",
			"rule1178.xml", "rule1183.xml", "rule1184.xml", "rule1185.xml", "rule1186.xml", "rule1187.xml",
			"rule1188.xml", "rule1189.xml", "rule1190.xml", "rule1191.xml", "rule1192.xml", "rule1193.xml",
			"rule1194.xml", "rule1195.xml", "rule1196.xml", "rule1197.xml", "rule1198.xml", "rule1199.xml",
			"rule1200.xml", "rule1201.xml", "rule1202.xml", "rule1203.xml", "rule1204.xml", "rule1205.xml",
			"rule1206.xml", "rule1207.xml", "rule1208.xml", "rule1209.xml", "rule1210.xml", "rule1211.xml",
			"rule1212.xml", "rule1213.xml", "rule1214.xml", "rule1215.xml", "rule1216.xml", "rule1217.xml",
			"rule1218.xml", "rule1219.xml", "rule1220.xml", "rule1221.xml", "rule1222.xml", "rule1223.xml",
			"rule1224.xml", "rule1225.xml", "rule1226.xml", "rule1227.xml", "rule1228.xml", "rule1229.xml",
			"rule1230.xml", "rule1231.xml", "rule1232.xml", "rule1233.xml", "rule1234.xml", "rule1235.xml",
			"rule1236.xml", "rule1237.xml", "rule1238.xml", "rule1239.xml", "rule1240.xml", "rule1241.xml",
			"rule1242.xml", "rule1243.xml", "rule1244.xml", "rule1245.xml", "rule1246.xml", "rule1247.xml",
			"rule1248.xml", "rule1249.xml", "rule1250.xml", "rule1251.xml", "rule1252.xml", "rule1253.xml",
			"rule1254.xml", "rule1255.xml", "rule1256.xml", "rule1257.xml", "rule1258.xml", "rule1259.xml",
			"rule1260.xml", "rule1261.xml", "rule1262.xml", "rule1263.xml", "rule1264.xml", "rule1265.xml",
			"rule1266.xml", "rule1267.xml", "rule1268.xml", "rule1269.xml", "rule1270.xml", "rule1271.xml",
			"rule1272.xml", "rule1273.xml", "rule1274.xml", "rule1275.xml", "rule1276.xml", "rule1277.xml",
			"rule1278.xml", "rule1279.xml", "rule1280.xml", "rule1281.xml", "rule1282.xml", "rule1283.xml",
			"rule1284.xml", "rule1285.xml", "rule1286.xml", "rule1287.xml", "rule1288.xml", "rule1289.xml",
			"rule1290.xml", "rule1291.xml", "rule1292.xml", "rule1293.xml", "rule1294.xml", "rule1295.xml",
			"rule1296.xml", "rule1297.xml", "rule1298.xml", "rule2001.xml", "rule2002.xml", "rule2003.xml",
			"rule2005.xml", "rule2006.xml", "rule2007.xml", "rule2008.xml", "rule2010.xml", "rule2014.xml",
			"rule2015.xml", "rule2016.xml", "rule2020.xml", "rule2024.xml", "rule2025.xml", "rule2027.xml",
			"rule2032.xml", "rule2038.xml", "rule2045.xml", "rule2047.xml", "rule2050.xml", "rule2054.xml",
			"rule2058.xml", "rule2060.xml", "rule2062.xml", "rule2064.xml", "rule2065.xml", "rule2066.xml",
			"rule2067.xml", "rule2072.xml", "rule2074.xml", "rule2082.xml", "rule2092.xml", "rule2093.xml",
			"rule2096.xml", "rule2098.xml", "rule2099.xml", "rule2100.xml", "rule2106.xml", "rule2107.xml",
			"rule2111.xml", "rule2113.xml", "rule2114.xml", "rule2116.xml", "rule2119.xml", "rule2123.xml",
			"rule2125.xml", "rule2126.xml", "rule2131.xml", "rule2134.xml", "rule2137.xml", "rule2142.xml",
			"rule2143.xml", "rule2147.xml", "rule2163.xml", "rule2167.xml", "rule2184.xml", "rule2186.xml",
			"rule2188.xml", "rule2189.xml", "rule2191.xml", "rule2192.xml", "rule2195.xml", "rule2199.xml",
			"rule2202.xml", "rule2207.xml", "rule2213.xml", "rule2223.xml", "rule2224.xml", "rule2225.xml",
			"rule2226.xml", "rule2227.xml", "rule2228.xml", "rule2229.xml", "rule2232.xml", "rule2233.xml",
			"rule2236.xml", "rule2237.xml", "rule2240.xml", "rule2241.xml", "rule2245.xml", "rule2246.xml",
			"rule2247.xml", "rule2248.xml", "rule2249.xml", "rule2250.xml", "rule2253.xml", "rule2261.xml",
			"rule2265.xml", "rule2270.xml", "rule2273.xml", "rule2278.xml", "rule2282.xml", "rule2286.xml",
			"rule2287.xml", "rule2289.xml", "rule2290.xml", "rule2292.xml", "rule2293.xml", "rule2294.xml",
			"rule3000.xml", "rule4001.xml", "rule4002.xml", "rule1100217969140.xml", "rule1100218241860.xml",
			"rule1100218359486.xml", "rule1100218409424.xml", "rule1100218416190.xml", "rule1100219223851.xml",
			"rule1100219342117.xml", "rule1100220031497.xml", "rule1100220180888.xml", "rule1100220261936.xml",
			"rule1100220428296.xml", "rule1100220663048.xml", "rule1100220802830.xml", "rule1100221352490.xml",
			"rule1100221362662.xml", "rule1100221479116.xml", "rule1100221987900.xml", "rule1100222017385.xml",
			"rule1100222254042.xml", "rule1100222339699.xml", "rule1100222474638.xml", "rule1100222566669.xml",
			"rule1100222632107.xml", "rule1100222735889.xml", "rule1100222752296.xml", "rule1100222770530.xml",
			"rule1100222778061.xml", "rule1100222844827.xml", "rule1100222884140.xml", "rule1100222954531.xml",
			"rule1100223095016.xml", "rule1100223145798.xml", "rule1100223236830.xml", "rule1100223285486.xml",
			"rule1100223307783.xml", "rule1100223362659.xml", "rule1100226129052.xml", "rule1100226415538.xml",
			"rule1100226481194.xml", "rule1100226697508.xml", "rule1100226959135.xml", "rule1100227173418.xml",
			"rule1100285456583.xml", "rule1100285460568.xml", "rule1100285611694.xml", "rule1100285614194.xml",
			"rule1100285720116.xml", "rule1100291301793.xml", "rule1100291304152.xml", "rule1100291366684.xml",
			"rule1100291454012.xml", "rule1100291456747.xml", "rule1100291497528.xml", "rule1100291805999.xml",
			"rule1100291817796.xml", "rule1100291846327.xml", "rule1100291879812.xml", "rule1106614525.xml",
			"rule1111540346.xml", "rule1119563097.xml", "rule1119563813.xml", "rule1119574559.xml",
			"rule1119574597.xml", "rule1119574930.xml", "rule1119575282.xml", "rule1119576574.xml",
			"rule1119578627.xml", "rule1119578646.xml", "rule1119579120.xml", "rule1119900276.xml",
			"rule1123545927.xml", "rule1123545937.xml", "rule1123545955.xml", "rule1131473660.xml",
			"rule1132365996.xml", "rule1135122586.xml", "rule1137107031.xml", "rule1137107407.xml",
			"rule1137182721.xml", "rule1139529832.xml", "rule1139530419.xml", "rule1151684098.xml",
			"rule1160152075.xml", "rule1161193237.xml", "rule1161193657.xml", "rule1161193751.xml",
			"rule1161194832.xml", "rule1161195862.xml", "rule1161640165.xml", "rule1161640241.xml",
			"rule1161640287.xml", "rule1165891431.xml", "rule1176505269.xml", "rule1176506682.xml",
			"rule1176857163.xml", "rule1178301122.xml", "rule1181335213.xml", "rule1181339323.xml",
			"rule1182383189.xml", "rule1182383477.xml", "rule1182385194.xml", "rule1190219811.xml",
			"rule1190219866.xml", "rule1190219923.xml", "rule1190221379.xml", "rule1211391450.xml",
			"rule1211391497.xml", "rule1211391542.xml", "rule1211391543.xml", "rule1211391544.xml",
			"rule1211391608.xml", "rule1211391609.xml", "rule1211391610.xml", "rule1211391611.xml",
			"rule1211391612.xml", "rule1211391687.xml", "rule1211391716.xml", "rule1211391726.xml",
			"rule1211391752.xml", "rule1211391753.xml", "rule1211391754.xml", "rule1211391755.xml",
			"rule1211391756.xml", "rule1211391757.xml", "rule1211391758.xml", "rule1211391759.xml",
			"rule1211391760.xml", "rule1211391811.xml", "rule1211391850.xml", "rule1211391851.xml",
			"rule1211392024.xml", "rule1211392025.xml", "rule1211392026.xml", "rule1211392115.xml", "ZenraTorRules.xml" };

	static {
		// Must be sorted for binary search to work!
		Arrays.sort(RULES);
	}

	/**
	 * Returns true if the given rule file name is a bundled rule.
	 * 
	 * @param rule the rule file name.
	 * @return true if bundled, false otherwise.
	 */
	public static final boolean contains(String rule) {
		// Arrays.binarySearch returns the match index when the name is present and -(insertion
		// point) - 1 otherwise, which is always negative, so the test is ">= 0". For example,
		// "rule1001.xml" is found and gives true, while "rule9999.xml" compares above every entry,
		// gets insertion point equal to the array length, and gives false. A null name throws
		// NullPointerException, because the search calls compareTo on the array entries with the
		// name as the argument.
		return Arrays.binarySearch(RULES, rule) >= 0;
	}

}
