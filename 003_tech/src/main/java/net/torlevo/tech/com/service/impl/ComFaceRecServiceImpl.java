/*
 * Stores face feature vectors and compares them, getting each vector by posting a Base64 image to
 * the face service at recUrl, which answers with "data" holding either the string "-1" (no face
 * found) or an array with one feature string per detected face. Records of type "0" are a named
 * gallery keyed by work number, built from uploaded files and searched by faceRec. Records of type
 * "1" hold one vector per login user and are checked by checkUser. faceLs caches the type "0"
 * gallery on first use and is reset to null when a gallery upload arrives. Matching uses compute,
 * where a smaller distance means a closer face.
 */
package net.torlevo.tech.com.service.impl;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

import net.torlevo.tech.base.bean.HdQuery;
import net.torlevo.tech.com.entity.ComFaceRec;
import net.torlevo.tech.com.service.ComFaceRecService;
import net.torlevo.tech.dao.JpaUtils;
import net.torlevo.tech.dao.QueryParamLs;
import net.torlevo.tech.msg.entity.HdMessageCode;
import net.torlevo.tech.privilege.entity.AuthUser;
import net.torlevo.tech.privilege.service.AuthUserService;
import net.torlevo.tech.springboot.core.HdGrid;
import net.torlevo.tech.util.HdUtils;

import org.apache.commons.beanutils.PropertyUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.multipart.MultipartFile;

@Component
public class ComFaceRecServiceImpl implements ComFaceRecService {

    @Autowired
    private RestTemplate restTemplate;

    /**
     * Endpoint of the feature extraction service, shared by every method that posts an image.
     */
    @Value("${face.recUrl:xxx}")
    private String recUrl;
    private static List<ComFaceRec> faceAllLs;
    @Autowired
    private AuthUserService authUserService;

    @Override
    public HdGrid find(HdQuery hdQuery) {
        String jpql = "select a from ComFaceRec a where a.type=:type ";
        QueryParamLs paramLs = new QueryParamLs();
        paramLs.addParam("type", "0");
        String anyQuery = hdQuery.getStr("anyQuery");
        if (HdUtils.strNotNull(anyQuery)) {
            jpql += " and (a.name like :anyQuery or a.workNo like :anyQuery)";
            paramLs.addParam("anyQuery", "%" + anyQuery + "%");
        }
        return JpaUtils.findAll(jpql, paramLs, hdQuery);
    }

    /**
     * Loads the full type "0" gallery that faceRec scans and caches in faceLs.
     */
    public List<ComFaceRec> findAll() {
        String jpql = "select a from ComFaceRec a where a.type=:type";
        QueryParamLs paramLs = new QueryParamLs();
        paramLs.addParam("type", "0");
        return JpaUtils.findAll(jpql, paramLs);
    }

    /**
     * Looks up by work number without a type filter and returns the first row, or null when there
     * is none.
     */
    public ComFaceRec findByWorkNo(String workNo) {
        String jpql = "select a from ComFaceRec a where a.workNo=:workNo";
        QueryParamLs params = new QueryParamLs();
        params.addParam("workNo", workNo);
        List<ComFaceRec> recLs = JpaUtils.findAll(jpql, params);
        if (recLs.size() > 0) {
            return recLs.get(0);
        }
        return null;
    }

    /**
     * Returns the first record bound to the user id, or null; savePerPic and checkUser treat null
     * as "no face enrolled".
     */
    private ComFaceRec findByUserId(String userId) {
        String jpql = "select a from ComFaceRec a where a.userId=:userId";
        QueryParamLs params = new QueryParamLs();
        params.addParam("userId", userId);
        List<ComFaceRec> recLs = JpaUtils.findAll(jpql, params);
        if (recLs.size() > 0) {
            return recLs.get(0);
        }
        return null;
    }

    @Override
    @Transactional
    public void removeAll(List<ComFaceRec> comfacerecLs) {
        JpaUtils.removeAll(comfacerecLs);
    }

    @Override
    @Transactional
    public void remove(String recId) {
        JpaUtils.remove(ComFaceRec.class, recId);
    }

    @Override
    @Transactional
    public HdMessageCode saveone(ComFaceRec comfacerec) {
        ComFaceRec oldRec = findByWorkNo(comfacerec.getWorkNo());
        if (oldRec == null) {
            comfacerec.setRecId(HdUtils.genUuid());
            comfacerec.setType("0");
            JpaUtils.save(comfacerec);
        } else {
            oldRec.setName(comfacerec.getName());
            oldRec.setRecResult(comfacerec.getRecResult());
            JpaUtils.update(oldRec);
        }
        return HdUtils.genMsg(comfacerec);
    }

    @Override
    public HdMessageCode genFaceRsAndSave(MultipartFile file) {
        // Clears the cached gallery so the next faceRec reloads it and sees this upload.
        faceLs = null;
        String uuid = HdUtils.genUuid();
        // Takes the name and work number from the file name, so "name_1001.jpg" becomes
        // "name_1001" and splits into name "name" and work number "1001". The file name must
        // contain a dot and an underscore.
        String oriName = file.getOriginalFilename().substring(0, file.getOriginalFilename().lastIndexOf(".")).trim();
        String[] fileNames = oriName.split("_");

        ComFaceRec comfacerec = new ComFaceRec();
        comfacerec.setName(fileNames[0]);
        comfacerec.setWorkNo(fileNames[1]);
        String base64 = null;
        try {
            base64 = Base64.getEncoder().encodeToString(file.getBytes());
        } catch (IOException e) {
            e.printStackTrace();
        }
        JSONObject postData = new JSONObject();
        postData.put("imageData", base64);
        ResponseEntity<JSONObject> data = restTemplate.postForEntity(recUrl, postData, JSONObject.class);
        JSONObject json = data.getBody();
        JSONArray recRsArr = json.getJSONArray("data");
        // Only the first detected face is kept as the gallery vector for this person.
        comfacerec.setRecResult(recRsArr.getString(0));
        saveone(comfacerec);
        HdMessageCode result = new HdMessageCode();
        result.setCode("1");
        // The message carries a UUID that is not tied to the saved record.
        result.setMessage(uuid);
        return result;
    }

    List<ComFaceRec> faceLs = null;

    @Override
    public HdMessageCode faceRec(String picbase64) {
        JSONObject postData = new JSONObject();
        postData.put("imageData", picbase64);
        Long start = System.currentTimeMillis();
        ResponseEntity<JSONObject> data = restTemplate.postForEntity(recUrl, postData, JSONObject.class);
        JSONObject json = data.getBody();
        System.out.println(System.currentTimeMillis() - start);
        // A "-1" in data means no face was found; it is checked before data is read as an array.
        if ("-1".equals(json.getString("data"))) {
            HdMessageCode errMsg = new HdMessageCode();
            errMsg.setCode("-1");
            return errMsg;
        }
        if (faceLs == null) {
            faceLs = findAll();
        }
        JSONArray recRsArr = json.getJSONArray("data");
        System.out.println("识别的人数:" + recRsArr.size());
        List<List<ComFaceRec>> allResult = new ArrayList<>();
        for (int i = 0; i < recRsArr.size(); i++) {
            List<ComFaceRec> recLs = new ArrayList<>();
            for (ComFaceRec face : faceLs) {
                double compareRs = compute(face.getRecResult(), recRsArr.getString(i));
                ComFaceRec one = new ComFaceRec();
                try {
                    // Copies the cached entry so setting compareRs does not change the shared
                    // gallery list.
                    PropertyUtils.copyProperties(one, face);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                one.setCompareRs(compareRs);
                recLs.add(one);
            }
            Collections.sort(recLs);
            // Keeps at most three entries, or fewer when the gallery is smaller.
            allResult.add(recLs.subList(0, Math.min(3, recLs.size())));
        }
        return HdUtils.genMsg(allResult);
    }

    /*保存单个人脸特征*/
    @Override
    public HdMessageCode faceUserSave(String userId, String picbase64) {
        JSONObject postData = new JSONObject();
        postData.put("imageData", picbase64);
        ResponseEntity<JSONObject> data = restTemplate.postForEntity(recUrl, postData, JSONObject.class);
        JSONObject json = data.getBody();
        if ("-1".equals(json.getString("data"))) {
            HdMessageCode errMsg = new HdMessageCode();
            errMsg.setCode("-1");
            return errMsg;
        }
        if (faceLs == null) {
            faceLs = findAll();
        }

        JSONArray recRsArr = json.getJSONArray("data");
        // Only the first face in the image is stored for the user.
        savePerPic(userId, recRsArr.getString(0));
        return HdUtils.genMsg();
    }

    @Override
    public HdMessageCode faceUpload(String userId, MultipartFile file) {
        String base64 = null;
        try {
            base64 = Base64.getEncoder().encodeToString(file.getBytes());
        } catch (IOException e) {
            e.printStackTrace();
        }
        return faceUserSave(userId, base64);
    }

    /*人脸识别*/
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
        ComFaceRec rec = findByUserId(userId);
        if (rec == null) {
            HdMessageCode errMsg = new HdMessageCode();
            errMsg.setCode("-2");
            errMsg.setMessage("该账号未开启人脸识别");
            return errMsg;
        }
        JSONObject postData = new JSONObject();
        postData.put("imageData", picbase64);
        ResponseEntity<JSONObject> data = restTemplate.postForEntity(recUrl, postData, JSONObject.class);
        JSONObject json = data.getBody();
        if ("-1".equals(json.getString("data"))) {
            HdMessageCode errMsg = new HdMessageCode();
            errMsg.setCode("-1");
            return errMsg;
        }
        JSONArray recRsArr = json.getJSONArray("data");
        double compareRs = compute(rec.getRecResult(), recRsArr.getString(0));
        System.out.println("facescore:" + compareRs);
        // Distance below 0.8 counts as the same person, so 0.65 succeeds while exactly 0.8 fails.
        if (compareRs < 0.8) {
            HdMessageCode msg = new HdMessageCode();
            msg.setCode("1");
            msg.setMessage("识别成功,分数" + compareRs);
            return msg;
        } else {
            HdMessageCode errMsg = new HdMessageCode();
            errMsg.setCode("-1");
            errMsg.setMessage("识别失败,分数" + compareRs);
            return errMsg;
        }
    }

    /**
     * Keeps at most one type "1" record per user by updating the found row instead of inserting
     * another.
     */
    private void savePerPic(String userId, String recResult) {
        ComFaceRec hisRec = findByUserId(userId);
        if (hisRec == null) {
            ComFaceRec one = new ComFaceRec();
            one.setRecId(HdUtils.genUuid());
            one.setUserId(userId);
            one.setRecResult(recResult);
            one.setType("1");
            JpaUtils.save(one);
        } else {
            hisRec.setRecResult(recResult);
            JpaUtils.update(hisRec);
        }
    }

    // Euclidean distance between two feature vectors
    private double compute(String oriRs, String recRs) {
        List<String> oriLs = HdUtils.paraseStrs(oriRs);
        List<String> recLs = HdUtils.paraseStrs(recRs);

        Double resultNoSqrt = 0.0;
        for (int i = 0; i < oriLs.size(); i++) {
            Double oriOne = Double.valueOf(oriLs.get(i));
            Double recOne = Double.valueOf(recLs.get(i));
            resultNoSqrt += Math.pow(oriOne - recOne, 2);
        }
        return Math.sqrt(resultNoSqrt);
    }

    @Override
    public HdMessageCode faceUserRemove(String userId) {
        // Bulk delete of the user's rows by JPQL, run directly against the database.
        String jpql = "delete from ComFaceRec a where a.userId=:userId";
        QueryParamLs params = new QueryParamLs();
        params.addParam("userId", userId);
        JpaUtils.execUpdate(jpql, params);
        return HdUtils.genMsg();
    }
}
