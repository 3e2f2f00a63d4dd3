/*
 * Checks a login by face. It resolves the account to a user, loads that user's stored face feature
 * string, and posts the submitted base64 image to an external recognition endpoint through
 * RestTemplate. It then measures the Euclidean distance between the stored features and the first
 * feature string returned. Results come back as HdMessageCode: "-2" when the account or its face
 * record is missing, "-1" when the service reports failure or the distance is too large, and "1"
 * on a match.
 */
package net.torlevo.tech.privilege.service.impl;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

import net.torlevo.tech.dao.JpaUtils;
import net.torlevo.tech.dao.QueryParamLs;
import net.torlevo.tech.msg.entity.HdMessageCode;
import net.torlevo.tech.privilege.entity.AuthFaceRec;
import net.torlevo.tech.privilege.entity.AuthUser;
import net.torlevo.tech.privilege.service.AuthFaceRecService;
import net.torlevo.tech.privilege.service.AuthUserService;
import net.torlevo.tech.util.HdUtils;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;

@Service
public class AuthFaceRecServiceImpl implements AuthFaceRecService {

    @Autowired
    private RestTemplate restTemplate;

    @Autowired
    private AuthUserService authUserService;

    /**
     * The endpoint URL comes from the face.recUrl property; the fallback after the colon keeps
     * startup from failing when the property is unset.
     */
    @Value("${face.recUrl:xxx}")
    private String recUrl;

    @Override
    public HdMessageCode checkUser(String account, String picbase64) {

        AuthUser authUser = authUserService.findByAccount(account);
        if (authUser == null) {
            HdMessageCode errMsg = new HdMessageCode();
            errMsg.setCode("-2");
            errMsg.setMessage("账号不存在");
            return errMsg;
        }
        String userId = authUser.getUserId();
        AuthFaceRec rec = this.findByUserId(userId);
        if (rec == null) {
            HdMessageCode errMsg = new HdMessageCode();
            errMsg.setCode("-2");
            errMsg.setMessage("该账号未开启人脸识别");
            return errMsg;
        }

        JSONObject postData = new JSONObject();
        postData.put("imageData", picbase64);
        JSONObject json = restTemplate
            .postForEntity(recUrl , postData , JSONObject.class)
            .getBody();
        // The service reports a failed recognition by setting data to the string "-1". Otherwise
        // data is an array whose first element is the feature string.
        if ("-1".equals(json.getString("data"))) {
            HdMessageCode errMsg = new HdMessageCode();
            errMsg.setCode("-1");
            return errMsg;
        }
        JSONArray recRsArr = json.getJSONArray("data");
        double compareRs = this.compute(rec.getRecResult() , recRsArr.getString(0));
        System.out.println("facescore:" + compareRs);
        // a smaller distance means a closer match
        if (compareRs < 0.8) {
            HdMessageCode msg = new HdMessageCode();
            msg.setCode("1");
            msg.setMessage("识别成功,分数" + compareRs);
            return msg;
        }
        HdMessageCode errMsg = new HdMessageCode();
        errMsg.setCode("-1");
        errMsg.setMessage("识别失败,分数" + compareRs);
        return errMsg;

    }

    // Euclidean distance between the stored and the recognized feature vectors
    private double compute(String oriRs, String recRs) {
        List<String> oriLs =HdUtils.paraseStrs(oriRs);
        List<String> recLs =HdUtils.paraseStrs(recRs);

        Double resultNoSqrt = 0.0;
        // The loop runs over the stored vector's length, so both strings must parse to the same
        // number of values, each readable by Double.valueOf.
        for (int i = 0; i < oriLs.size(); i++) {
            Double oriOne = Double.valueOf(oriLs.get(i));
            Double recOne = Double.valueOf(recLs.get(i));
            resultNoSqrt += Math.pow(oriOne - recOne, 2);
        }
        return Math.sqrt(resultNoSqrt);
    }

    private AuthFaceRec findByUserId(String userId) {
        String jpql = "select a from ComFaceRec a where a.userId=:userId";
        QueryParamLs params = new QueryParamLs();
        params.addParam("userId", userId);

        List <AuthFaceRec> recLs = JpaUtils.findAll(jpql , params);
        // Only the first matching record is used. A null result makes checkUser return code "-2".
        if (recLs.size() > 0) {
           return recLs.get(0);
        }

        return null;
    }
}
