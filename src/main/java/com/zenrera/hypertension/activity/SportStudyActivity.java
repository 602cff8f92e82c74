/*
 * Shows one of three fixed Chinese-language exercise articles, chosen by the integer extra "type":
 * 0 is exercise safety rules, 1 is winter exercise and 2 is summer exercise. Before binding views,
 * onCreate may call ShowAdManager.showFullScreenAd. That call is gated by the "SportStudy" config
 * entry, by the attribution flag stored in SharedPreferencesManager and by the static
 * GlobalConstants.isSportStudyShowAD flag. The chosen title and body are then written to two
 * TextViews, and the back icon closes the activity.
 */
package com.zenrera.hypertension.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zenrera.hypertension.R;
import com.zenrera.hypertension.adconfig.ShowAdManager;
import com.zenrera.hypertension.entity.AdConfigData2;
import com.zenrera.hypertension.utils.GlobalConstants;
import com.zenrera.hypertension.utils.SharedPreferencesManager;
import com.zenrera.hypertension.utils.ToolUtils;

public class SportStudyActivity extends AppCompatActivity {

    private ImageView iv_back;
    private TextView txt_title, txt_content;
    /**
     * Starts at 0 and is overwritten from the intent, so a launch without the extra shows the
     * safety-rules article.
     */
    private int type = 0;
    private String title,content;

    /**
     * Created once in onCreate and passed both to the config lookup and to every full-screen ad
     * call.
     */
    private SharedPreferencesManager spm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sportstudy);

        // Must be built before the lookup below, because ToolUtils.getAdConfigForType reads
        // through it.
        spm = new SharedPreferencesManager(this);

        AdConfigData2 adConfigData = ToolUtils.getAdConfigForType(spm, "SportStudy");
        // The attribution flag decides which switch governs the ad. Attributed users depend on
        // isMasterSwitch and the rest on isUnAttributionSwitch; the two inner branches are
        // otherwise identical.
        if (spm.getIsAttribution()) {
            if (adConfigData.isMasterSwitch()) {
                // An adShowNum of exactly 1 means show at most once while the static flag stays
                // true. Any other value, including 0 or 2, falls to the else branch and shows the
                // ad unconditionally.
                if (adConfigData.getAdShowNum() == 1) {
                    if (GlobalConstants.isSportStudyShowAD){
                        // The flag is cleared before the call, so later openings of this screen in
                        // the same process skip the ad even if showing it fails. This holds until
                        // other code sets the flag back to true.
                        GlobalConstants.isSportStudyShowAD = false;
                        ShowAdManager.showFullScreenAd(SportStudyActivity.this,this,1,adConfigData,spm);
                    }
                }else {
                    // Runs on every onCreate, so recreating the activity, for example after a
                    // configuration change, calls the ad again.
                    ShowAdManager.showFullScreenAd(SportStudyActivity.this,this,1,adConfigData,spm);
                }
            }
        }else {
            // When the unattributed switch is off, no ad call is made at all, whatever adShowNum
            // holds.
            if (adConfigData.isUnAttributionSwitch()){
                if (adConfigData.getAdShowNum() == 1) {
                    if (GlobalConstants.isSportStudyShowAD){
                        GlobalConstants.isSportStudyShowAD = false;
                        ShowAdManager.showFullScreenAd(SportStudyActivity.this,this,1,adConfigData,spm);
                    }
                }else {
                    ShowAdManager.showFullScreenAd(SportStudyActivity.this,this,1,adConfigData,spm);
                }
            }
        }

        txt_title = findViewById(R.id.txt_title);
        txt_content = findViewById(R.id.txt_content);

        iv_back = findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only closes this activity; no result is set for the caller.
                finish();
            }
        });

        // Read after the ad logic, so the article chosen never affects whether an ad is shown.
        type = getIntent().getIntExtra("type",0);
        // Only 0, 1 and 2 are matched. Any other value, such as 3 or -1, leaves title and content
        // null.
        if (type == 0){
            title = "运动安全守则";
            content = "恒常运动对身体和心理各方面都有益处，不过，长者们应留意一些运动安全守则，避免意外发生。\n" +
                    "1.运动前须知\n" +
                    "避免于太饱或太饿时做运动。不应空腹做运动，特别紧记要吃早餐，以免体力不支。游泳前不要喝过多饮料，以免因呕吐而导致哽塞。穿着舒适和厚薄适中的运动衣服和鞋袜。选择尺码适合、鞋面柔软、鞋底可防滑和可减低震荡的运动鞋。带备足够的水分以补充身体水分的流失。注意天气的转变，以免着凉或中暑。运动前，应进行五至十分钟的热身及最少十分钟的伸展运动，以减低受伤的机会。运动后，亦应作五至十分钟缓和及最少十分钟的伸展运动，使身体逐渐回复静止的状态。\n" +
                    "2.运动注意事项\n" +
                    "要了解自己的体质，选择合适的运动种类及运动量，而且要量力而为，不要勉强做过分剧烈的运动。如患有急性病征，例如发烧或剧痛，就不要勉强做运动。慢性病患者，如高血压、糖尿病、心脏病、关节炎等，在开始新运动计划或增加运动强度前，请先向医生或物理治疗师查询。运动时，如有头晕、气喘、心翳、作呕、作闷或痛楚增加等情况，应立即停止并及早求诊。参与较长时间的运动如远足时，要不时补充透过汗水流失的水分，不要等到口渴才喝水。运动时，要保持自然呼吸，不应闭气。运动期间要有适当的休息，以免运动过度。运动应由低运动量开始并根据自己的身体状况循序渐进地增加运动量。与朋友一起运动，结伴同行，既增加乐趣，又可互相鼓励和照顾。\n" +
                    "3.运动创伤的处理方法\n" +
                    "当遇到受伤情况时，例如扭伤，要立即停止进行中的运动，以免加深患处伤势。保持冷静，并于安全的地方休息。若运动时抽筋，可将肌肉轻轻伸展并加以按摩，以减轻痛楚；伸展肌肉时，避免弹震或过度用力。扭伤的正确处理方法是「RICE」，包括：R休息 (REST)I冰敷 (ICE)C包扎 (用弹性绷带稳固地轻轻包扎COMPRESSION)E 把受伤部位托高 (ELEVATION)，可控制肿胀。切忌大力按摩，致令伤势恶化。若受伤后感到剧痛，受伤部位急速肿胀，有严重瘀伤、关节不能活动或变形，均有可能是骨折或其他严重创伤的症状，应尽快求诊。运动时，除了要遵守一般运动的安全守则外，老年人亦应配搭适合自己的体能活动。\n";
        }else if (type == 1){
            title = "冬季运动注意事项";
            content = "伴随北京冬奥会的举办，“三亿人参与冰雪运动”的愿景正在亿万国人逐渐高涨的运动热情中逐步走向现实。 " +
                    "研究表明，冬季运动的能量消耗比别的季节会更多，健身减脂的效果也会更好。冬季健身可以改善情绪，加快体内新陈代谢，身体消化功能也会变得更好。但人体在冬天和夏天的状态差别很大，今天我们就来聊一聊冬季运动的注意事项及与夏季运动有哪些区别。 \n" +
                    "1.\t运动方式 \n" +
                    "冬季运动适合选择一些动作幅度较小、热量消耗较大的有氧运动。这是因为冬季气候寒冷，爆发性的无氧运动容易引起身体不适。具体项目根据年龄和身体差异等而有所不同。 " +
                    "户外运动中，年轻人可以选择跑步、滑雪、滑冰等高强度的有氧运动；中、老年人可选择快走、慢跑、太极拳等低强度的有氧运动。室内运动中，羽毛球、乒乓球、健身房器械训练都可选择。 " +
                    "最推荐的户外运动是平地快走和慢跑，因为运动强度容易控制，不受时间和场地的限制。此外，快走、慢跑对膝关节、踝关节的压力较小，老年人、体弱者、严重肥胖者等都可以进行这类运动。 \n" +
                    "2.\t运动时间 \n" +
                    "很多中老年人有晨练的习惯，而事实上过早起来锻炼，空气中含氧量比较低，污染物也比较多，对身体并没有好处。如果确实要选择早晨锻炼的话，建议等太阳出来以后。 " +
                    "年轻人由于身体对气候的适应能力较强，体质较好，体力恢复较快，冬季健身时间可以安排在早上和下午。中年人身体状况一般都处于下降趋势，适应能力稍差，冬季最好的运动时间段是日中，尽量不要在晚上睡觉前进行运动。中医学认为，晚上是“收藏”的时间，运动会使气血扰动，可能影响睡眠质量。\n" +
                    "3.\t运动规律\n" +
                    "冬季从室内到室外，温度骤然降低，会使皮肤和肌肉立刻收缩，若马上开始锻炼，有可能造成肌肉拉伤或关节损伤。因此，冬季运动前后都应做10-15分钟的热身、拉伸运动。冬季锻炼应根据自己的身体情况，调节适合自己的运动量，切忌大汗，过于疲劳。平时缺乏运动经验的健身者更需要量力而行，逐步提高自身身体素质，在运动时讲求循序渐进。运动结束后，也应做5-10分钟的放松和拉伸运动。 \n" +
                    "4.\t运动装备 \n" +
                    "以跑步为例，夏季跑鞋绝对不适合冬季。由于冬季户外跑步时脚下可能踩到湿滑的冰雪，冬季跑鞋最重要的是确保鞋底花纹密实紧致，鞋底应更耐磨，鞋底花纹更粗糙，且材料要比夏季跑鞋更保暖。也可以适当使用鞋靴防水剂，不仅能保护鞋子还更保暖。 " +
                    "冬季户外运动很容易造成手、脸、耳、脚等部位的冻疮，一定要注意防寒保暖。当然，注意保暖的同时也不能穿得太多。\n";
        }else if (type == 2){
            title = "夏季运动注意事项";
            content = "夏天可是减肥运动的好季节，但是高温、出汗等问题，让很多人给懒惰找理由。其实夏天运动有讲究，掌握了正确的运动方式，让我们在夏天动起来！夏天最适宜的几种运动\n" +
                    "1. 游泳\n" +
                    "游泳不仅能锻炼身体，还能防暑消夏。游泳能提高呼吸系统功能；提高心血管系统功能。游泳还是一个能够锻练肺活量的运动项目，通过锻炼肺活量，也会使人的身体免疫力渐渐升高，增强体质。\n" +
                    "2. 羽毛球\n" +
                    "打羽毛球时双方要经常观察对手挥拍姿势和高速飞行中的羽毛球，眼睛紧紧追寻高速飞行的物体，眼部的睫状肌就会不断地收缩和放松，大大促进了眼球组织的血液循环，从而改善了睫状肌的功能，长期锻炼就能提高人的视觉灵敏度和眼睛的反应能力。对于普通的羽毛球爱好者，尤其是中老年人和过度用眼的人来说，如果能坚持打羽毛球，视觉敏感度将会明显提高。同时，对于全身肌肉和关节的锻炼是很充分的，有助养护心肺，减肥瘦身。不过，在室外场地打羽毛球时，一定要记得做好防晒哟！\n" +
                    "3. 室内有氧运动\n" +
                    "如果不想出门，也不想额外购买运动器材的话，室内的有氧运动也是一个很好的选择。做俯卧撑对发展平衡和支撑能力可起重要作用。还可以改善中枢神经系统，有益于骨的坚实，关节的灵活，韧带的牢固，肌肉的粗壮及弹性，同时能加速血液循环，增大肺活量，促进生长发育，提高运动能力。\n" +
                    "4. 夏天运动需注意\n" +
                    "（1）锻炼时间和天气\n" +
                    "上午10点到下午4点这段时间紫外线强，温度高，户外运动锻炼应该尽量避开这个时间段。关注天气预报，有高温预警的日子也尽量不要进行室外体育活动。\n" +
                    "（2）积极补水\n" +
                    "夏季气温高，人体消耗大，大量运动会加速体内水分流失，因此一定要注意对身体消耗的水分进行及时的补充，所以在运动前的半个小时，至少要喝两杯水。如果户外运动时间超过半个小时，一定要带瓶水，最好是能够补充盐分的生理盐水或淡盐水，但是一定要注意饮水不可过量。如果运动后大量饮水，不但不利于血液循环系统、消化系统，还会为心脏增加负担。而且大量饮水还会导致出汗更多，而盐分也会进一步流失，并容易引发痉挛、抽筋。此外，在运动期间，大家还应该注意饮食，一般在活动以前，大家应先吃些主食或水果，以补充体内热量。在运动以后，大家应该多吃些鸡蛋、鱼、瘦肉等食物来补充蛋白质。\n" +
                    "（3）避免晒伤\n" +
                    "室外运动前应涂抹防水防汗的防晒霜（SPF15以上）。皮肤浸水后往往更易晒伤，因此选择在室外进行游泳锻炼的人们更要注意做好防晒。晒伤往往在日晒后4-6小时出现反应，到12-24小时达到高峰，主要表现为日晒部位的皮肤出现境界鲜明的红斑、水肿，重者发生水疱、水疱内为淡黄色的浆液。同时有瘙痒、灼痛或刺痛感。轻微的晒伤，往往2天左右即可自行缓解。如出现大面积水疱、发烧、恶心、呕吐，严重疼痛应及时就医。运动后皮肤出现晒伤，应避免反复日晒，后续的运动锻炼应该进行调整，晒伤处应冰敷或冷水浸泡。\n" +
                    "（4）运动过后勿贪凉，休息一会再冲澡\n" +
                    "夏季天气较热，很多人在运动过后都会“大汗淋漓”，此时不少人会去吹空调，有些人甚至直接去洗冷水澡，但这样做对身体健康极为不利。因为运动过后，人体的毛孔处于扩张的状态，如果采取上述方法快速降温，会使毛孔急剧收缩。在这种情况下，虽然体表温度急剧下降，但身体内的热量却散发不出来，很容易引起发烧、感冒等症状。专家建议，正确的方法是等身上的汗都干了之后再用温水冲澡，而且水温最好高于体温1~2℃。\n";
        }

        // Both values come from the branch above, so an unmatched type passes null to both setText
        // calls.
        txt_title.setText(title);
        txt_content.setText(content);
    }
}
