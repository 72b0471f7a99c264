/*
 * Holds only constant string arrays with no behaviour. A picker uses the position of the chosen
 * entry to pick the next array, so the order of entries is part of how these tables work: moving
 * an entry changes which list it opens.
 */
package com.obnolix.royal_taxi.constants;

/**
 * Place names for the location picker (LocationDialogFragment). layer0 lists the regions, layer10
 * to layer13 their areas, and layer2xx the places of area x, so layer10[3] opens layer203 and
 * layer12[10] opens layer2210. layer12 positions 1 and 2 and every layer13 entry are final choices.
 */
public class Hardcode {
    /**
     * Four regions, where position n opens layer1n; for example, index 3 leads to layer13.
     */
    public static final String[] layer0 = {"港島", "九龍", "新界", "離島"};

    /**
     * Ten areas, and each of positions 0 to 9 has its own list, layer200 to layer209.
     */
    public static final String[] layer10 = {"中環", "金鐘", "灣仔", "銅鑼灣", "北角", "鰂魚涌", "筲箕灣", "柴灣", "香港仔", "薄扶林"};
    public static final String[] layer11 = {"尖沙咀", "佐敦", "油麻地", "旺角", "深水埗", "長沙灣", "九龍城", "紅磡", "黃大仙", "觀塘"};
    /**
     * Twelve areas, the only list longer than ten entries, so only its positions 10 and 11 give
     * four-digit names such as layer2211. The names stay unambiguous because no other region has a
     * two-digit area position.
     */
    public static final String[] layer12 = {"荃灣", "葵涌", "青衣", "屯門", "元朗", "天水圍", "上水", "粉嶺", "大埔", "沙田", "馬鞍山", "將軍澳"};
    /**
     * Unlike the other three regions, this one has no layer23x lists at all.
     */
    public static final String[] layer13 = {"機場", "東涌", "愉景灣", "梅窩", "長洲", "坪洲", "南丫島", "大澳"};

    public static final String[] layer200 = {"中環站", "國際金融中心", "置地廣場", "蘭桂坊", "中環碼頭", "大會堂"};
    public static final String[] layer201 = {"金鐘站", "太古廣場", "政府總部", "香港公園", "海富中心"};
    public static final String[] layer202 = {"灣仔站", "會議展覽中心", "修頓球場", "合和中心", "灣仔碼頭"};
    public static final String[] layer203 = {"銅鑼灣站", "時代廣場", "崇光百貨", "維多利亞公園", "利園"};
    public static final String[] layer204 = {"北角站", "北角碼頭", "城市花園", "炮台山", "七姊妹"};
    public static final String[] layer205 = {"鰂魚涌站", "太古城", "太古坊", "康怡花園", "西灣河"};
    public static final String[] layer206 = {"筲箕灣站", "愛秩序灣", "耀東邨", "阿公岩", "東大街"};
    public static final String[] layer207 = {"柴灣站", "杏花邨", "小西灣", "興華邨", "環翠邨"};
    public static final String[] layer208 = {"香港仔中心", "華富邨", "黃竹坑", "鴨脷洲", "海洋公園"};
    public static final String[] layer209 = {"瑪麗醫院", "香港大學", "數碼港", "置富花園", "堅尼地城"};

    /**
     * For example, layer11[9] opens layer219, the last list of this run.
     */
    public static final String[] layer210 = {"尖沙咀站", "海港城", "天星碼頭", "半島酒店", "尖東", "香港文化中心"};
    public static final String[] layer211 = {"佐敦站", "廟街", "西九龍站", "柯士甸站", "圓方"};
    public static final String[] layer212 = {"油麻地站", "果欄", "油麻地戲院", "京士柏", "廣華醫院"};
    public static final String[] layer213 = {"旺角站", "朗豪坊", "女人街", "旺角東站", "花園街"};
    public static final String[] layer214 = {"深水埗站", "鴨寮街", "石硤尾", "南昌站", "西九龍中心"};
    public static final String[] layer215 = {"長沙灣站", "荔枝角", "美孚", "長沙灣廣場", "蘇屋邨"};
    public static final String[] layer216 = {"九龍城廣場", "九龍塘", "又一城", "何文田", "土瓜灣"};
    public static final String[] layer217 = {"紅磡站", "黃埔花園", "香港體育館", "伊利沙伯醫院", "理工大學"};
    public static final String[] layer218 = {"黃大仙祠", "樂富", "鑽石山", "慈雲山", "新蒲崗"};
    public static final String[] layer219 = {"觀塘站", "牛頭角", "九龍灣", "藍田", "油塘", "秀茂坪"};

    /**
     * The run goes straight from layer220 to layer223, matching the two layer12 positions that end
     * the choice.
     */
    public static final String[] layer220 = {"荃灣站", "荃灣西站", "愉景新城", "如心廣場", "荃新天地"};
    public static final String[] layer223 = {"屯門站", "屯門市中心", "屯門醫院", "兆康", "三聖"};
    public static final String[] layer224 = {"元朗站", "元朗廣場", "錦上路", "洪水橋", "朗屏"};
    public static final String[] layer225 = {"天水圍站", "嘉湖山莊", "天瑞", "天耀", "濕地公園"};
    public static final String[] layer226 = {"上水站", "上水廣場", "石湖墟", "彩園邨", "羅湖"};
    public static final String[] layer227 = {"粉嶺站", "聯和墟", "華明邨", "皇后山", "北區醫院"};
    public static final String[] layer228 = {"大埔墟站", "大埔超級城", "太和", "大埔中心", "那打素醫院"};
    public static final String[] layer229 = {"沙田站", "新城市廣場", "大圍", "火炭", "威爾斯親王醫院", "沙田馬場"};
    public static final String[] layer2210 = {"馬鞍山站", "烏溪沙", "新港城", "恆安", "大水坑"};
    public static final String[] layer2211 = {"將軍澳站", "坑口", "寶琳", "調景嶺", "康城"};
}
