/*
 * Contract for ComFaceRec records and picture handling: grid search, save and removal, plus
 * operations taking a picture as a MultipartFile or base64 string, alone, with an account, or tied
 * to a user id, and removal by user id; picture operations answer with an HdMessageCode.
 */
package net.torlevo.tech.com.service;

import java.util.List;

import net.torlevo.tech.base.bean.HdQuery;
import net.torlevo.tech.com.entity.ComFaceRec;
import net.torlevo.tech.msg.entity.HdMessageCode;
import net.torlevo.tech.springboot.core.HdGrid;

import org.springframework.web.multipart.MultipartFile;

public interface ComFaceRecService {
	HdGrid find(HdQuery hdQuery);
	HdMessageCode saveone(ComFaceRec comFaceRec);
	void removeAll(List<ComFaceRec> comFaceRecLs);
	void remove(String faceRecId);
	HdMessageCode genFaceRsAndSave(MultipartFile file);
	HdMessageCode faceRec(String picbase64);
	HdMessageCode checkUser(String account, String picbase64);
	HdMessageCode faceUserSave(String userId, String picbase64);
	HdMessageCode faceUpload(String userId, MultipartFile file);
	HdMessageCode faceUserRemove(String userId);
}
