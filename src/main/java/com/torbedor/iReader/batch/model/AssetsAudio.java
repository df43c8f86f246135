/*
 * Plain data holder: one public list of chapter ids, with no logic.
 */
package com.torbedor.iReader.batch.model;

import java.util.List;

/**
 * 听书专辑中已拥有(已购买)的章节 id
 */
public class AssetsAudio {
    public List<Integer> assetList;
}
