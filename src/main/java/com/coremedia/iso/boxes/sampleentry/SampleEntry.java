package com.coremedia.iso.boxes.sampleentry;

import f.e.a.k.a;
import f.e.a.k.b;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.WritableByteChannel;
import java.util.List;

/**
 * A sample entry adds a data reference index to the inherited members. The overrides below only
 * restate inherited signatures, so changing them here changes every implementer.
 */
public interface SampleEntry extends a, b {
    void setDataReferenceIndex(int dataReferenceIndex);

    int getDataReferenceIndex();

    @Override
    void getBox(WritableByteChannel writableByteChannel) throws IOException;

    @Override
    List<a> getBoxes();

    @Override
    <T extends a> List<T> getBoxes(Class<T> clazz);

    @Override
    <T extends a> List<T> getBoxes(Class<T> clazz, boolean recursive);

    @Override
    ByteBuffer getByteBuffer(long start, long size) throws IOException;

    long getOffset();

    @Override
    b getParent();

    @Override
    long getSize();

    @Override
    String getType();

    @Override
    void parse(f.i.a.a dataSource, ByteBuffer header, long contentSize, f.e.a.b boxParser) throws IOException;

    void setBoxes(List<a> boxes);

    @Override
    void setParent(b parent);

    @Override
    void writeContainer(WritableByteChannel writableByteChannel) throws IOException;
}
