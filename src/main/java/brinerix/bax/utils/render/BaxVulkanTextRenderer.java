/*
 * Draws signed-distance-field text through Vulkan by owning a font atlas texture, its sampler and
 * descriptor set, two graphics pipelines and four growable geometry buffers, all held in static
 * fields. init compiles the embedded GLSL shaders and uploads the atlas, then builds the
 * descriptor set that points at it. ensurePipeline then creates a depth-tested and an
 * always-on-top pipeline for a given render pass, and that step needs the descriptor set layout
 * made in init. Each record call copies the vertex and index bytes from BaxTextBuffer into
 * host-visible buffers and issues one indexed draw per group. dispose waits for the device and
 * destroys the handles it holds.
 */
package brinerix.bax.utils.render;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.nio.LongBuffer;

import org.joml.Matrix4f;
import org.lwjgl.PointerBuffer;
import org.lwjgl.system.MemoryStack;
import org.lwjgl.system.MemoryUtil;
import org.lwjgl.util.shaderc.Shaderc;
import org.lwjgl.util.vma.Vma;
import org.lwjgl.util.vma.VmaAllocationCreateInfo;
import org.lwjgl.vulkan.VK10;
import org.lwjgl.vulkan.VkBufferCreateInfo;
import org.lwjgl.vulkan.VkBufferImageCopy;
import org.lwjgl.vulkan.VkCommandBuffer;
import org.lwjgl.vulkan.VkCommandBufferAllocateInfo;
import org.lwjgl.vulkan.VkCommandBufferBeginInfo;
import org.lwjgl.vulkan.VkDescriptorImageInfo;
import org.lwjgl.vulkan.VkDescriptorPoolCreateInfo;
import org.lwjgl.vulkan.VkDescriptorPoolSize;
import org.lwjgl.vulkan.VkDescriptorSetAllocateInfo;
import org.lwjgl.vulkan.VkDescriptorSetLayoutBinding;
import org.lwjgl.vulkan.VkDescriptorSetLayoutCreateInfo;
import org.lwjgl.vulkan.VkDevice;
import org.lwjgl.vulkan.VkGraphicsPipelineCreateInfo;
import org.lwjgl.vulkan.VkImageCreateInfo;
import org.lwjgl.vulkan.VkImageMemoryBarrier;
import org.lwjgl.vulkan.VkImageViewCreateInfo;
import org.lwjgl.vulkan.VkPipelineColorBlendAttachmentState;
import org.lwjgl.vulkan.VkPipelineColorBlendStateCreateInfo;
import org.lwjgl.vulkan.VkPipelineDepthStencilStateCreateInfo;
import org.lwjgl.vulkan.VkPipelineDynamicStateCreateInfo;
import org.lwjgl.vulkan.VkPipelineInputAssemblyStateCreateInfo;
import org.lwjgl.vulkan.VkPipelineLayoutCreateInfo;
import org.lwjgl.vulkan.VkPipelineMultisampleStateCreateInfo;
import org.lwjgl.vulkan.VkPipelineRasterizationStateCreateInfo;
import org.lwjgl.vulkan.VkPipelineShaderStageCreateInfo;
import org.lwjgl.vulkan.VkPipelineVertexInputStateCreateInfo;
import org.lwjgl.vulkan.VkPipelineViewportStateCreateInfo;
import org.lwjgl.vulkan.VkPushConstantRange;
import org.lwjgl.vulkan.VkQueue;
import org.lwjgl.vulkan.VkSamplerCreateInfo;
import org.lwjgl.vulkan.VkShaderModuleCreateInfo;
import org.lwjgl.vulkan.VkSubmitInfo;
import org.lwjgl.vulkan.VkVertexInputAttributeDescription;
import org.lwjgl.vulkan.VkVertexInputBindingDescription;
import org.lwjgl.vulkan.VkWriteDescriptorSet;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/*
    Handles all Vulkan resources for Bax SDF text rendering: pipelines, buffers, font atlas.
*/
public class BaxVulkanTextRenderer {

    /**
     * Shared log channel; the atlas upload path uses it to report a missing pixel buffer or a
     * failed staging buffer and then stops.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger("Bax");

    /**
     * 12 bytes of position, 4 bytes of packed color and 8 bytes of UV add up to 24.
     * createTextPipeline uses this value as the vertex stride and the attribute offsets 0, 12 and
     * 16 depend on the same layout.
     */
    private static final int TEXT_VERTEX_SIZE = 24; // vec3 pos + 4-byte color + vec2 uv

    /**
     * Set by every init call and read by the pipeline, descriptor, shader and dispose code;
     * dispose returns at once while it is still null.
     */
    private static VkDevice vkDevice;
    /**
     * Raw VMA allocator handle passed to init; every buffer and image allocation here goes through
     * it.
     */
    private static long vma;

    // atlas resources
    private static long atlasImage;
    /**
     * VMA allocation backing the atlas image; it is passed back to vmaDestroyImage together with
     * the image in dispose.
     */
    private static long atlasAllocation;
    /**
     * Whole-image 2D color view over the RGBA8 atlas, written into the descriptor set together
     * with the sampler.
     */
    private static long atlasImageView;
    /**
     * Linear-filtered, clamp-to-edge sampler with a single mip level, combined with the view at
     * binding 0.
     */
    private static long atlasSampler;

    // descriptors
    private static long descriptorSetLayout;
    /**
     * Pool sized for exactly one combined image sampler set; destroying it in dispose also frees
     * descriptorSet.
     */
    private static long descriptorPool;
    /**
     * The only descriptor set. Both pipelines bind it at set 0 during record.
     */
    private static long descriptorSet;

    // pipelines
    private static long textPipelineLayout;
    /**
     * Built with depth testing but no depth writes, so text behind scene geometry is hidden while
     * overlapping labels still blend.
     */
    private static long textDepthPipeline;    // with depth test
    /**
     * Built with the compare op ALWAYS, so this group draws over whatever is already in the depth
     * buffer.
     */
    private static long textXrayPipeline;     // no depth test

    // render pass reference
    private static long renderPassRef;
    /**
     * Compared in ensurePipeline only to decide on a rebuild; the pipeline creation itself does
     * not read the format.
     */
    private static int cachedSwapchainFormat;

    // shader modules
    private static long textVertModule;
    /**
     * SPIR-V modules stay alive after pipeline creation so that ensurePipeline can rebuild
     * pipelines without compiling again.
     */
    private static long textFragModule;

    // geometry buffers (per-group: depth, xray)
    private static long depthVB, depthVBAlloc;
    /**
     * Buffer handle and VMA allocation pairs are replaced together by ensureBuffer whenever the
     * stored capacity is too small.
     */
    private static long depthIB, depthIBAlloc;
    /**
     * Capacities in bytes of the current buffers, not the size of the data last uploaded;
     * ensureBuffer only grows them.
     */
    private static int depthVBSize, depthIBSize;
    /**
     * The xray group keeps its own buffers so both groups can be uploaded in the same record call
     * without overwriting each other.
     */
    private static long xrayVB, xrayVBAlloc;
    private static long xrayIB, xrayIBAlloc;
    private static int xrayVBSize, xrayIBSize;

    /**
     * Set to true only at the very end of a complete atlas upload; record draws nothing until it
     * and pipelineReady are both true.
     */
    private static boolean atlasReady = false;
    /**
     * True once ensurePipeline has built both pipelines; a later call with a different render pass
     * or format rebuilds them.
     */
    private static boolean pipelineReady = false;
    /**
     * Makes init compile the shaders only once; dispose clears it, so the next init compiles
     * again.
     */
    private static boolean shadersCompiled = false;

    /**
     * Position goes through the pushed viewProj matrix, and color and UV pass through unchanged.
     * The push-constant block must match the 68-byte range declared in createPipelineLayout.
     */
    private static final String TEXT_VERT_SHADER = """
        #version 450
        layout(push_constant) uniform PC {
            mat4 viewProj;
            float sdfRange;
        } pc;
        layout(location = 0) in vec3 inPos;
        layout(location = 1) in vec4 inColor;
        layout(location = 2) in vec2 inUV;
        layout(location = 0) out vec4 fragColor;
        layout(location = 1) out vec2 texCoord;
        void main() {
            gl_Position = pc.viewProj * vec4(inPos, 1.0);
            fragColor = inColor;
            texCoord = inUV;
        }
        """;

    /**
     * Reads the distance from the atlas red channel and maps it to coverage with smoothstep
     * centred on 0.5 and half-width sdfRange. Fragments whose alpha is below 0.01 are discarded,
     * and the vertex alpha is multiplied by the coverage.
     */
    private static final String TEXT_FRAG_SHADER = """
        #version 450
        layout(push_constant) uniform PC {
            mat4 viewProj;
            float sdfRange;
        } pc;
        layout(set = 0, binding = 0) uniform sampler2D fontAtlas;
        layout(location = 0) in vec4 fragColor;
        layout(location = 1) in vec2 texCoord;
        layout(location = 0) out vec4 outColor;
        void main() {
            float dist = texture(fontAtlas, texCoord).r;
            float alpha = smoothstep(0.5 - pc.sdfRange, 0.5 + pc.sdfRange, dist);
            if (alpha < 0.01) discard;
            outColor = vec4(fragColor.rgb, fragColor.a * alpha);
        }
        """;

    // initialize Vulkan text rendering resources (atlas, descriptors, shaders)
    public static void init(VkDevice device, long vmaAllocator) {
        // The device and allocator are stored before anything else, because compileShader and
        // createDescriptorResources read the static fields rather than taking parameters.
        vkDevice = device;
        vma = vmaAllocator;

        // compile shaders once
        if (!shadersCompiled) {
            // Compile failures throw from compileShader, and in that case shadersCompiled stays
            // false, so a later init tries again.
            textVertModule = compileShader(TEXT_VERT_SHADER, Shaderc.shaderc_vertex_shader, "baxText.vert");
            textFragModule = compileShader(TEXT_FRAG_SHADER, Shaderc.shaderc_fragment_shader, "baxText.frag");
            shadersCompiled = true;
        }

        // always upload atlas
        uploadAtlas(device, vmaAllocator);

        // always recreate descriptors
        createDescriptorResources();
    }

    // build pipelines if not ready or render pass changed
    public static void ensurePipeline(long renderPass, int swapchainFormat) {
        // Fast path: nothing changes while both the render pass handle and the swapchain format
        // are the same as those used for the last build.
        if (pipelineReady && renderPassRef == renderPass && cachedSwapchainFormat == swapchainFormat) return;

        if (pipelineReady) {
            // Waits for the whole device before destroying, because command buffers still in
            // flight may refer to the old pipelines or layout.
            VK10.vkDeviceWaitIdle(vkDevice);
            if (textDepthPipeline != VK10.VK_NULL_HANDLE) VK10.vkDestroyPipeline(vkDevice, textDepthPipeline, null);
            if (textXrayPipeline != VK10.VK_NULL_HANDLE) VK10.vkDestroyPipeline(vkDevice, textXrayPipeline, null);
            if (textPipelineLayout != VK10.VK_NULL_HANDLE) VK10.vkDestroyPipelineLayout(vkDevice, textPipelineLayout, null);
        }

        // The new keys are cached before creation. If createTextPipeline throws, pipelineReady
        // stays as it was and the next call compares against the new keys.
        renderPassRef = renderPass;
        cachedSwapchainFormat = swapchainFormat;

        // Creates the layout before the pipelines because createTextPipeline reads
        // textPipelineLayout from the static field.
        createPipelineLayout();
        textDepthPipeline = createTextPipeline(renderPass, true);
        textXrayPipeline = createTextPipeline(renderPass, false);

        pipelineReady = true;
    }

    // record text draw commands into the command buffer
    public static void record(VkCommandBuffer cmd, MemoryStack stack, Matrix4f viewProj) {
        // Loads the font metadata lazily on the first record call. If it still is not loaded
        // afterwards, the method returns without recording anything.
        BaxFontAtlas atlas = BaxFontAtlas.INSTANCE;
        if (!atlas.isLoaded()) {
            atlas.initMetadata();
            if (!atlas.isLoaded()) return;
        }
        BaxTextBuffer buf = BaxTextBuffer.INSTANCE;
        if (!buf.hasAnyGeometry()) return;
        // The cheap geometry check comes before the readiness check, so a frame with no text never
        // touches the GPU state.
        if (!atlasReady || !pipelineReady) return;

        // Converts the atlas SDF range into the texture-space half-width for the shader's
        // smoothstep. For example, a range of 4 on a 512-wide atlas gives 4 / 512 = 0.0078125, so
        // coverage ramps between about 0.492 and 0.508.
        float sdfSmoothing = atlas.getSdfRange() / atlas.getAtlasWidth();

        // Push-constant block of 17 floats (68 bytes): the matrix takes indices 0 to 15 in
        // column-major order, and sdfRange is index 16 at byte offset 64, matching the shader
        // block.
        FloatBuffer matBuf = stack.mallocFloat(17);
        // JOML's relative-free get writes from the buffer's current position without moving it, so
        // the absolute put at 16 lands right after the matrix.
        viewProj.get(matBuf);
        matBuf.put(16, sdfSmoothing);
        // Byte view over the same stack memory. vkCmdPushConstants takes its size from the 68
        // remaining bytes, and both groups reuse it.
        ByteBuffer pc = MemoryUtil.memByteBuffer(MemoryUtil.memAddress(matBuf), 17 * Float.BYTES);

        // depth group (depth tested)
        if (buf.hasDepthGeometry()) {
            // Each glyph quad uses 4 vertices and 6 indices, so 60 indices would mean 10 quads and
            // 960 bytes. The next lines replace this value with the vertex data's remaining byte
            // count.
            int vBytes = (buf.getDepthIndexCount() / 6) * 4 * TEXT_VERTEX_SIZE;
            ByteBuffer vData = buf.getDepthVertexData();
            ByteBuffer iData = buf.getDepthIndexData();
            vBytes = vData.remaining();
            int iBytes = iData.remaining();
            // Both buffers are grown before either upload, because a replacement buffer gets new
            // handles that the upload and the bind calls below must use.
            ensureBuffer(true, true, vBytes);
            ensureBuffer(true, false, iBytes);

            // The copy happens on the CPU at record time, so the buffer contents are those of the
            // most recent record call.
            uploadData(depthVB, depthVBAlloc, vData, vBytes);
            uploadData(depthIB, depthIBAlloc, iData, iBytes);

            VK10.vkCmdBindPipeline(cmd, VK10.VK_PIPELINE_BIND_POINT_GRAPHICS, textDepthPipeline);
            // Descriptors and push constants are issued after the pipeline bind. Both pipelines
            // share textPipelineLayout, so the same set and block fit either one.
            VK10.vkCmdBindDescriptorSets(cmd, VK10.VK_PIPELINE_BIND_POINT_GRAPHICS,
                    textPipelineLayout, 0, stack.longs(descriptorSet), null);
            VK10.vkCmdPushConstants(cmd, textPipelineLayout,
                    VK10.VK_SHADER_STAGE_VERTEX_BIT | VK10.VK_SHADER_STAGE_FRAGMENT_BIT, 0, pc);
            VK10.vkCmdBindVertexBuffers(cmd, 0, stack.longs(depthVB), stack.longs(0));
            // Indices are read as 32-bit unsigned, so the index data must hold 4 bytes per index.
            VK10.vkCmdBindIndexBuffer(cmd, depthIB, 0, VK10.VK_INDEX_TYPE_UINT32);
            // One instance, with the first index and the vertex offset both zero: each group's
            // indices start at its own vertex buffer's beginning.
            VK10.vkCmdDrawIndexed(cmd, buf.getDepthIndexCount(), 1, 0, 0, 0);
        }

        // xray group (no depth test)
        if (buf.hasXrayGeometry()) {
            // Same sequence as the depth group, but it uses the xray buffers and the pipeline with
            // its depth test disabled. Recording it second means it draws after the depth-tested
            // text.
            ByteBuffer vData = buf.getXrayVertexData();
            ByteBuffer iData = buf.getXrayIndexData();
            int vBytes = vData.remaining();
            int iBytes = iData.remaining();
            ensureBuffer(false, true, vBytes);
            ensureBuffer(false, false, iBytes);

            uploadData(xrayVB, xrayVBAlloc, vData, vBytes);
            uploadData(xrayIB, xrayIBAlloc, iData, iBytes);

            VK10.vkCmdBindPipeline(cmd, VK10.VK_PIPELINE_BIND_POINT_GRAPHICS, textXrayPipeline);
            VK10.vkCmdBindDescriptorSets(cmd, VK10.VK_PIPELINE_BIND_POINT_GRAPHICS,
                    textPipelineLayout, 0, stack.longs(descriptorSet), null);
            VK10.vkCmdPushConstants(cmd, textPipelineLayout,
                    VK10.VK_SHADER_STAGE_VERTEX_BIT | VK10.VK_SHADER_STAGE_FRAGMENT_BIT, 0, pc);
            VK10.vkCmdBindVertexBuffers(cmd, 0, stack.longs(xrayVB), stack.longs(0));
            VK10.vkCmdBindIndexBuffer(cmd, xrayIB, 0, VK10.VK_INDEX_TYPE_UINT32);
            VK10.vkCmdDrawIndexed(cmd, buf.getXrayIndexCount(), 1, 0, 0, 0);
        }
    }

    /**
     * Copies the atlas pixels into a device image through a host-visible staging buffer, using a
     * one-shot command buffer on the graphics queue. It blocks until the copy finishes, then
     * creates the view and sampler the descriptor set needs.
     */
    private static void uploadAtlas(VkDevice device, long vmaAllocator) {
        BaxFontAtlas atlas = BaxFontAtlas.INSTANCE;
        // Loads the metadata even if record already did, because the width and height used below
        // come from it.
        atlas.initMetadata();
        if (!atlas.isLoaded()) return;

        ByteBuffer pixels = atlas.loadAtlasPixels();
        if (pixels == null) {
            LOGGER.error("atlas pixels null");
            return;
        }

        int w = atlas.getAtlasWidth();
        int h = atlas.getAtlasHeight();
        // Four bytes per texel for R8G8B8A8, so a 512 by 512 atlas needs 512 * 512 * 4 = 1,048,576
        // bytes. The pixel buffer must hold at least that many bytes from its position.
        int dataSize = w * h * 4;

        try (MemoryStack stack = MemoryStack.stackPush()) {
            // staging buffer
            VkBufferCreateInfo stagingBufInfo = VkBufferCreateInfo.calloc(stack)
                    .sType$Default()
                    .size(dataSize)
                    .usage(VK10.VK_BUFFER_USAGE_TRANSFER_SRC_BIT)
                    .sharingMode(VK10.VK_SHARING_MODE_EXCLUSIVE);

            // Sequential-write host access plus the MAPPED flag make VMA choose CPU-writable
            // memory for the staging copy.
            VmaAllocationCreateInfo stagingAllocInfo = VmaAllocationCreateInfo.calloc(stack)
                    .usage(Vma.VMA_MEMORY_USAGE_AUTO)
                    .flags(Vma.VMA_ALLOCATION_CREATE_HOST_ACCESS_SEQUENTIAL_WRITE_BIT | Vma.VMA_ALLOCATION_CREATE_MAPPED_BIT);

            LongBuffer pStagingBuf = stack.mallocLong(1);
            PointerBuffer pStagingAlloc = stack.mallocPointer(1);
            int stagingResult = Vma.vmaCreateBuffer(vmaAllocator, stagingBufInfo, stagingAllocInfo, pStagingBuf, pStagingAlloc, null);
            if (stagingResult != VK10.VK_SUCCESS) {
                LOGGER.error("staging buffer create fail: {}", stagingResult);
                return;
            }
            long stagingBuffer = pStagingBuf.get(0);
            long stagingAlloc = pStagingAlloc.get(0);

            PointerBuffer ppData = stack.mallocPointer(1);
            Vma.vmaMapMemory(vmaAllocator, stagingAlloc, ppData);
            // Copies from the pixel buffer's current position into the mapped staging memory.
            org.lwjgl.system.MemoryUtil.memCopy(org.lwjgl.system.MemoryUtil.memAddress(pixels), ppData.get(0), dataSize);
            Vma.vmaUnmapMemory(vmaAllocator, stagingAlloc);
            // The flush only has an effect on non-coherent memory types; on coherent memory VMA
            // treats it as a no-op.
            Vma.vmaFlushAllocation(vmaAllocator, stagingAlloc, 0, VK10.VK_WHOLE_SIZE);

            // create image
            VkImageCreateInfo imageInfo = VkImageCreateInfo.calloc(stack)
                    .sType$Default()
                    .imageType(VK10.VK_IMAGE_TYPE_2D)
                    .format(VK10.VK_FORMAT_R8G8B8A8_UNORM)
                    .mipLevels(1)
                    .arrayLayers(1)
                    .samples(VK10.VK_SAMPLE_COUNT_1_BIT)
                    .tiling(VK10.VK_IMAGE_TILING_OPTIMAL)
                    .usage(VK10.VK_IMAGE_USAGE_TRANSFER_DST_BIT | VK10.VK_IMAGE_USAGE_SAMPLED_BIT)
                    .sharingMode(VK10.VK_SHARING_MODE_EXCLUSIVE)
                    .initialLayout(VK10.VK_IMAGE_LAYOUT_UNDEFINED);
            // Image extent is set on the nested struct after the builder chain; depth is 1 because
            // the image is 2D.
            imageInfo.extent().set(w, h, 1);

            // AUTO with no host-access flags lets VMA place the optimally tiled image in
            // device-preferred memory.
            VmaAllocationCreateInfo imgAllocInfo = VmaAllocationCreateInfo.calloc(stack)
                    .usage(Vma.VMA_MEMORY_USAGE_AUTO);

            LongBuffer pImg = stack.mallocLong(1);
            PointerBuffer pImgAlloc = stack.mallocPointer(1);
            Vma.vmaCreateImage(vmaAllocator, imageInfo, imgAllocInfo, pImg, pImgAlloc, null);
            atlasImage = pImg.get(0);
            atlasAllocation = pImgAlloc.get(0);

            // copy staging to image via one-shot command buffer
            long cmdPool = BaxVulkanRenderer.getCommandPool();
            VkCommandBufferAllocateInfo cmdAllocInfo = VkCommandBufferAllocateInfo.calloc(stack)
                    .sType$Default()
                    .commandPool(cmdPool)
                    .level(VK10.VK_COMMAND_BUFFER_LEVEL_PRIMARY)
                    .commandBufferCount(1);
            PointerBuffer pCmd = stack.mallocPointer(1);
            // Borrows a command buffer from the main renderer's pool and frees it back there once
            // the queue has finished.
            VK10.vkAllocateCommandBuffers(device, cmdAllocInfo, pCmd);
            VkCommandBuffer cmd = new VkCommandBuffer(pCmd.get(0), device);

            VkCommandBufferBeginInfo beginInfo = VkCommandBufferBeginInfo.calloc(stack)
                    .sType$Default()
                    .flags(VK10.VK_COMMAND_BUFFER_USAGE_ONE_TIME_SUBMIT_BIT);
            VK10.vkBeginCommandBuffer(cmd, beginInfo);

            // transition to transfer dst
            VkImageMemoryBarrier.Buffer toDst = VkImageMemoryBarrier.calloc(1, stack)
                    .sType$Default()
                    .srcAccessMask(0)
                    .dstAccessMask(VK10.VK_ACCESS_TRANSFER_WRITE_BIT)
                    .oldLayout(VK10.VK_IMAGE_LAYOUT_UNDEFINED)
                    .newLayout(VK10.VK_IMAGE_LAYOUT_TRANSFER_DST_OPTIMAL)
                    .srcQueueFamilyIndex(VK10.VK_QUEUE_FAMILY_IGNORED)
                    .dstQueueFamilyIndex(VK10.VK_QUEUE_FAMILY_IGNORED)
                    .image(atlasImage)
                    .subresourceRange(r -> r.aspectMask(VK10.VK_IMAGE_ASPECT_COLOR_BIT)
                            .baseMipLevel(0).levelCount(1).baseArrayLayer(0).layerCount(1));
            // No earlier access needs waiting for, so the source is top-of-pipe with a zero access
            // mask. The UNDEFINED old layout allows the contents to be discarded before the copy
            // writes them.
            VK10.vkCmdPipelineBarrier(cmd, VK10.VK_PIPELINE_STAGE_TOP_OF_PIPE_BIT, VK10.VK_PIPELINE_STAGE_TRANSFER_BIT,
                    0, null, null, toDst);

            // copy
            VkBufferImageCopy.Buffer region = VkBufferImageCopy.calloc(1, stack);
            region.bufferOffset(0);
            // A row length and image height of 0 mean the staging data is tightly packed at
            // exactly w texels per row and h rows.
            region.bufferRowLength(0);
            region.bufferImageHeight(0);
            region.imageSubresource().aspectMask(VK10.VK_IMAGE_ASPECT_COLOR_BIT).mipLevel(0).baseArrayLayer(0).layerCount(1);
            region.imageOffset().set(0, 0, 0);
            region.imageExtent().set(w, h, 1);
            VK10.vkCmdCopyBufferToImage(cmd, stagingBuffer, atlasImage, VK10.VK_IMAGE_LAYOUT_TRANSFER_DST_OPTIMAL, region);

            // transition to shader read
            VkImageMemoryBarrier.Buffer toRead = VkImageMemoryBarrier.calloc(1, stack)
                    .sType$Default()
                    .srcAccessMask(VK10.VK_ACCESS_TRANSFER_WRITE_BIT)
                    .dstAccessMask(VK10.VK_ACCESS_SHADER_READ_BIT)
                    .oldLayout(VK10.VK_IMAGE_LAYOUT_TRANSFER_DST_OPTIMAL)
                    .newLayout(VK10.VK_IMAGE_LAYOUT_SHADER_READ_ONLY_OPTIMAL)
                    .srcQueueFamilyIndex(VK10.VK_QUEUE_FAMILY_IGNORED)
                    .dstQueueFamilyIndex(VK10.VK_QUEUE_FAMILY_IGNORED)
                    .image(atlasImage)
                    .subresourceRange(r -> r.aspectMask(VK10.VK_IMAGE_ASPECT_COLOR_BIT)
                            .baseMipLevel(0).levelCount(1).baseArrayLayer(0).layerCount(1));
            // Makes the transfer write visible to fragment-shader reads and moves the image to the
            // layout that the descriptor write in createDescriptorResources declares.
            VK10.vkCmdPipelineBarrier(cmd, VK10.VK_PIPELINE_STAGE_TRANSFER_BIT, VK10.VK_PIPELINE_STAGE_FRAGMENT_SHADER_BIT,
                    0, null, null, toRead);

            VK10.vkEndCommandBuffer(cmd);

            // submit and wait
            VkSubmitInfo submitInfo = VkSubmitInfo.calloc(stack)
                    .sType$Default()
                    .pCommandBuffers(stack.pointers(cmd));
            VkQueue queue = BaxVulkanRenderer.getGraphicsQueue();
            VK10.vkQueueSubmit(queue, submitInfo, VK10.VK_NULL_HANDLE);
            // Waiting for the queue to go idle ensures the copy has finished before the command
            // buffer is freed and the staging buffer destroyed on the next lines.
            VK10.vkQueueWaitIdle(queue);

            // cleanup
            VK10.vkFreeCommandBuffers(device, cmdPool, cmd);
            Vma.vmaDestroyBuffer(vmaAllocator, stagingBuffer, stagingAlloc);

            // create image view
            VkImageViewCreateInfo viewInfo = VkImageViewCreateInfo.calloc(stack)
                    .sType$Default()
                    .image(atlasImage)
                    .viewType(VK10.VK_IMAGE_VIEW_TYPE_2D)
                    .format(VK10.VK_FORMAT_R8G8B8A8_UNORM)
                    .subresourceRange(r -> r.aspectMask(VK10.VK_IMAGE_ASPECT_COLOR_BIT)
                            .baseMipLevel(0).levelCount(1).baseArrayLayer(0).layerCount(1));
            LongBuffer pView = stack.mallocLong(1);
            // The view format must match the image's RGBA8 format. The shader samples only its red
            // channel.
            VK10.vkCreateImageView(device, viewInfo, null, pView);
            atlasImageView = pView.get(0);

            // create sampler
            VkSamplerCreateInfo samplerInfo = VkSamplerCreateInfo.calloc(stack)
                    .sType$Default()
                    .magFilter(VK10.VK_FILTER_LINEAR)
                    .minFilter(VK10.VK_FILTER_LINEAR)
                    .mipmapMode(VK10.VK_SAMPLER_MIPMAP_MODE_NEAREST)
                    .addressModeU(VK10.VK_SAMPLER_ADDRESS_MODE_CLAMP_TO_EDGE)
                    .addressModeV(VK10.VK_SAMPLER_ADDRESS_MODE_CLAMP_TO_EDGE)
                    .addressModeW(VK10.VK_SAMPLER_ADDRESS_MODE_CLAMP_TO_EDGE)
                    .mipLodBias(0)
                    .anisotropyEnable(false)
                    .minLod(0)
                    .maxLod(0);
            LongBuffer pSampler = stack.mallocLong(1);
            VK10.vkCreateSampler(device, samplerInfo, null, pSampler);
            atlasSampler = pSampler.get(0);

            // Reached only when every step above has run, so an early return leaves atlasReady as
            // it was.
            atlasReady = true;
        }
    }

    /**
     * Builds the single-binding layout, a pool for one set, and the set itself, then writes the
     * atlas view and sampler into binding 0. The binding number and type must match the fragment
     * shader's fontAtlas declaration.
     */
    private static void createDescriptorResources() {
        try (MemoryStack stack = MemoryStack.stackPush()) {
            VkDescriptorSetLayoutBinding.Buffer binding = VkDescriptorSetLayoutBinding.calloc(1, stack)
                    .binding(0)
                    .descriptorType(VK10.VK_DESCRIPTOR_TYPE_COMBINED_IMAGE_SAMPLER)
                    .descriptorCount(1)
                    .stageFlags(VK10.VK_SHADER_STAGE_FRAGMENT_BIT);

            VkDescriptorSetLayoutCreateInfo layoutInfo = VkDescriptorSetLayoutCreateInfo.calloc(stack)
                    .sType$Default()
                    .pBindings(binding);
            LongBuffer pLayout = stack.mallocLong(1);
            VK10.vkCreateDescriptorSetLayout(vkDevice, layoutInfo, null, pLayout);
            descriptorSetLayout = pLayout.get(0);

            VkDescriptorPoolSize.Buffer poolSize = VkDescriptorPoolSize.calloc(1, stack)
                    .type(VK10.VK_DESCRIPTOR_TYPE_COMBINED_IMAGE_SAMPLER)
                    .descriptorCount(1);

            VkDescriptorPoolCreateInfo poolInfo = VkDescriptorPoolCreateInfo.calloc(stack)
                    .sType$Default()
                    .maxSets(1)
                    .pPoolSizes(poolSize);
            LongBuffer pPool = stack.mallocLong(1);
            VK10.vkCreateDescriptorPool(vkDevice, poolInfo, null, pPool);
            descriptorPool = pPool.get(0);

            VkDescriptorSetAllocateInfo allocInfo = VkDescriptorSetAllocateInfo.calloc(stack)
                    .sType$Default()
                    .descriptorPool(descriptorPool)
                    .pSetLayouts(stack.longs(descriptorSetLayout));
            LongBuffer pSet = stack.mallocLong(1);
            VK10.vkAllocateDescriptorSets(vkDevice, allocInfo, pSet);
            descriptorSet = pSet.get(0);

            VkDescriptorImageInfo.Buffer imageInfo = VkDescriptorImageInfo.calloc(1, stack)
                    .sampler(atlasSampler)
                    .imageView(atlasImageView)
                    .imageLayout(VK10.VK_IMAGE_LAYOUT_SHADER_READ_ONLY_OPTIMAL);

            VkWriteDescriptorSet.Buffer write = VkWriteDescriptorSet.calloc(1, stack)
                    .sType$Default()
                    .dstSet(descriptorSet)
                    .dstBinding(0)
                    .descriptorType(VK10.VK_DESCRIPTOR_TYPE_COMBINED_IMAGE_SAMPLER)
                    .descriptorCount(1)
                    .pImageInfo(imageInfo);
            VK10.vkUpdateDescriptorSets(vkDevice, write, null);
        }
    }

    /**
     * Creates the layout shared by both pipelines, made of the atlas descriptor set layout plus
     * one push-constant range. Because it reads descriptorSetLayout, init must have run first.
     */
    private static void createPipelineLayout() {
        try (MemoryStack stack = MemoryStack.stackPush()) {
            VkPushConstantRange.Buffer pushConstant = VkPushConstantRange.calloc(1, stack)
                    .stageFlags(VK10.VK_SHADER_STAGE_VERTEX_BIT | VK10.VK_SHADER_STAGE_FRAGMENT_BIT)
                    .offset(0)
                    .size(68); // 64 + 4

            VkPipelineLayoutCreateInfo layoutInfo = VkPipelineLayoutCreateInfo.calloc(stack)
                    .sType$Default()
                    .pSetLayouts(stack.longs(descriptorSetLayout))
                    .pPushConstantRanges(pushConstant);
            LongBuffer pLayout = stack.mallocLong(1);
            VK10.vkCreatePipelineLayout(vkDevice, layoutInfo, null, pLayout);
            textPipelineLayout = pLayout.get(0);
        }
    }

    /**
     * Builds one pipeline for subpass 0 of the given render pass. The depthTest flag changes only
     * the depth-stencil state, so the two pipelines differ only in depth testing. It throws a
     * RuntimeException if creation fails.
     */
    private static long createTextPipeline(long renderPass, boolean depthTest) {
        try (MemoryStack stack = MemoryStack.stackPush()) {
            VkPipelineShaderStageCreateInfo.Buffer stages = VkPipelineShaderStageCreateInfo.calloc(2, stack);
            // Both stages use the entry point main, the same name compileShader passes to shaderc.
            stages.get(0).sType$Default().stage(VK10.VK_SHADER_STAGE_VERTEX_BIT).module(textVertModule).pName(stack.UTF8("main"));
            stages.get(1).sType$Default().stage(VK10.VK_SHADER_STAGE_FRAGMENT_BIT).module(textFragModule).pName(stack.UTF8("main"));

            VkVertexInputBindingDescription.Buffer bindingDesc = VkVertexInputBindingDescription.calloc(1, stack)
                    .binding(0).stride(TEXT_VERTEX_SIZE).inputRate(VK10.VK_VERTEX_INPUT_RATE_VERTEX);

            VkVertexInputAttributeDescription.Buffer attrDesc = VkVertexInputAttributeDescription.calloc(3, stack);
            attrDesc.get(0).location(0).binding(0).format(VK10.VK_FORMAT_R32G32B32_SFLOAT).offset(0);
            // With this format, the four color bytes are read in memory order as blue, green, red,
            // alpha, and the shader receives them as an RGBA vec4 with each byte scaled from 0 to
            // 255 into 0.0 to 1.0.
            attrDesc.get(1).location(1).binding(0).format(VK10.VK_FORMAT_B8G8R8A8_UNORM).offset(12);
            // UV follows the 4-byte color at offset 12 + 4 = 16, and ends at byte 24, the stride.
            attrDesc.get(2).location(2).binding(0).format(VK10.VK_FORMAT_R32G32_SFLOAT).offset(16);

            VkPipelineVertexInputStateCreateInfo vertexInput = VkPipelineVertexInputStateCreateInfo.calloc(stack)
                    .sType$Default()
                    .pVertexBindingDescriptions(bindingDesc)
                    .pVertexAttributeDescriptions(attrDesc);

            VkPipelineInputAssemblyStateCreateInfo inputAssembly = VkPipelineInputAssemblyStateCreateInfo.calloc(stack)
                    .sType$Default()
                    .topology(VK10.VK_PRIMITIVE_TOPOLOGY_TRIANGLE_LIST)
                    .primitiveRestartEnable(false);

            // Only the counts are given. Viewport and scissor are dynamic, so the command buffer
            // must set them before record's draws.
            VkPipelineViewportStateCreateInfo viewportState = VkPipelineViewportStateCreateInfo.calloc(stack)
                    .sType$Default()
                    .viewportCount(1)
                    .scissorCount(1);

            VkPipelineRasterizationStateCreateInfo rasterization = VkPipelineRasterizationStateCreateInfo.calloc(stack)
                    .sType$Default()
                    .polygonMode(VK10.VK_POLYGON_MODE_FILL)
                    .cullMode(VK10.VK_CULL_MODE_NONE)
                    .frontFace(VK10.VK_FRONT_FACE_COUNTER_CLOCKWISE)
                    .lineWidth(1.0f);

            VkPipelineMultisampleStateCreateInfo multisample = VkPipelineMultisampleStateCreateInfo.calloc(stack)
                    .sType$Default()
                    .rasterizationSamples(VK10.VK_SAMPLE_COUNT_1_BIT);

            // Depth writes are off in both variants. When testing is on, a fragment passes if its
            // depth is greater than or equal to the stored value.
            VkPipelineDepthStencilStateCreateInfo depthStencil = VkPipelineDepthStencilStateCreateInfo.calloc(stack)
                    .sType$Default()
                    .depthTestEnable(depthTest)
                    .depthWriteEnable(false)
                    .depthCompareOp(depthTest ? VK10.VK_COMPARE_OP_GREATER_OR_EQUAL : VK10.VK_COMPARE_OP_ALWAYS);

            // alpha blending
            VkPipelineColorBlendAttachmentState.Buffer blendAttachment = VkPipelineColorBlendAttachmentState.calloc(1, stack)
                    .blendEnable(true)
                    .srcColorBlendFactor(VK10.VK_BLEND_FACTOR_SRC_ALPHA)
                    .dstColorBlendFactor(VK10.VK_BLEND_FACTOR_ONE_MINUS_SRC_ALPHA)
                    .colorBlendOp(VK10.VK_BLEND_OP_ADD)
                    .srcAlphaBlendFactor(VK10.VK_BLEND_FACTOR_ONE)
                    .dstAlphaBlendFactor(VK10.VK_BLEND_FACTOR_ONE_MINUS_SRC_ALPHA)
                    .alphaBlendOp(VK10.VK_BLEND_OP_ADD)
                    .colorWriteMask(VK10.VK_COLOR_COMPONENT_R_BIT | VK10.VK_COLOR_COMPONENT_G_BIT
                            | VK10.VK_COLOR_COMPONENT_B_BIT | VK10.VK_COLOR_COMPONENT_A_BIT);

            VkPipelineColorBlendStateCreateInfo colorBlend = VkPipelineColorBlendStateCreateInfo.calloc(stack)
                    .sType$Default()
                    .pAttachments(blendAttachment);

            VkPipelineDynamicStateCreateInfo dynamicState = VkPipelineDynamicStateCreateInfo.calloc(stack)
                    .sType$Default()
                    .pDynamicStates(stack.ints(VK10.VK_DYNAMIC_STATE_VIEWPORT, VK10.VK_DYNAMIC_STATE_SCISSOR));

            // Only one attachment blend state is given, so the render pass's subpass 0 is expected
            // to have one color attachment.
            VkGraphicsPipelineCreateInfo.Buffer pipelineInfo = VkGraphicsPipelineCreateInfo.calloc(1, stack)
                    .sType$Default()
                    .pStages(stages)
                    .pVertexInputState(vertexInput)
                    .pInputAssemblyState(inputAssembly)
                    .pViewportState(viewportState)
                    .pRasterizationState(rasterization)
                    .pMultisampleState(multisample)
                    .pDepthStencilState(depthStencil)
                    .pColorBlendState(colorBlend)
                    .pDynamicState(dynamicState)
                    .layout(textPipelineLayout)
                    .renderPass(renderPass)
                    .subpass(0);

            LongBuffer pPipeline = stack.mallocLong(1);
            int result = VK10.vkCreateGraphicsPipelines(vkDevice, VK10.VK_NULL_HANDLE, pipelineInfo, null, pPipeline);
            if (result != VK10.VK_SUCCESS) {
                throw new RuntimeException("vkCreateGraphicsPipelines (text) failed: " + result);
            }
            return pPipeline.get(0);
        }
    }

    /**
     * Grow-only buffer cache for the four buffers: the group and kind choose which one. It returns
     * while the current buffer is large enough. Otherwise it destroys the old buffer and allocates
     * at least the required size, with a minimum of 32 KiB for vertex buffers and 16 KiB for index
     * buffers.
     */
    private static void ensureBuffer(boolean isDepthGroup, boolean isVertex, int requiredSize) {
        if (isDepthGroup) {
            if (isVertex) {
                if (depthVB != VK10.VK_NULL_HANDLE && depthVBSize >= requiredSize) return;
                if (depthVB != VK10.VK_NULL_HANDLE) Vma.vmaDestroyBuffer(vma, depthVB, depthVBAlloc);
                // For example, 1,000 required bytes yield a 32,768-byte buffer. 40,000 yield
                // exactly 40,000, and a later request for 30,000 reuses that buffer.
                int newSize = Math.max(requiredSize, 32 * 1024);
                // One-element arrays act as out-parameters, because createBuffer hands back two
                // handles.
                long[] buf = new long[1]; long[] alloc = new long[1];
                createBuffer(newSize, VK10.VK_BUFFER_USAGE_VERTEX_BUFFER_BIT, buf, alloc);
                depthVB = buf[0]; depthVBAlloc = alloc[0]; depthVBSize = newSize;
            } else {
                if (depthIB != VK10.VK_NULL_HANDLE && depthIBSize >= requiredSize) return;
                if (depthIB != VK10.VK_NULL_HANDLE) Vma.vmaDestroyBuffer(vma, depthIB, depthIBAlloc);
                int newSize = Math.max(requiredSize, 16 * 1024);
                long[] buf = new long[1]; long[] alloc = new long[1];
                createBuffer(newSize, VK10.VK_BUFFER_USAGE_INDEX_BUFFER_BIT, buf, alloc);
                depthIB = buf[0]; depthIBAlloc = alloc[0]; depthIBSize = newSize;
            }
        } else {
            if (isVertex) {
                if (xrayVB != VK10.VK_NULL_HANDLE && xrayVBSize >= requiredSize) return;
                if (xrayVB != VK10.VK_NULL_HANDLE) Vma.vmaDestroyBuffer(vma, xrayVB, xrayVBAlloc);
                int newSize = Math.max(requiredSize, 32 * 1024);
                long[] buf = new long[1]; long[] alloc = new long[1];
                createBuffer(newSize, VK10.VK_BUFFER_USAGE_VERTEX_BUFFER_BIT, buf, alloc);
                xrayVB = buf[0]; xrayVBAlloc = alloc[0]; xrayVBSize = newSize;
            } else {
                if (xrayIB != VK10.VK_NULL_HANDLE && xrayIBSize >= requiredSize) return;
                if (xrayIB != VK10.VK_NULL_HANDLE) Vma.vmaDestroyBuffer(vma, xrayIB, xrayIBAlloc);
                int newSize = Math.max(requiredSize, 16 * 1024);
                long[] buf = new long[1]; long[] alloc = new long[1];
                createBuffer(newSize, VK10.VK_BUFFER_USAGE_INDEX_BUFFER_BIT, buf, alloc);
                xrayIB = buf[0]; xrayIBAlloc = alloc[0]; xrayIBSize = newSize;
            }
        }
    }

    /**
     * Allocates a buffer in mapped, sequential-write host-visible memory, so uploadData can write
     * to it from the CPU every frame, and returns the buffer and allocation through the out
     * arrays.
     */
    private static void createBuffer(int size, int usage, long[] outBuffer, long[] outAllocation) {
        try (MemoryStack stack = MemoryStack.stackPush()) {
            VkBufferCreateInfo bufferInfo = VkBufferCreateInfo.calloc(stack)
                    .sType$Default()
                    .size(size)
                    .usage(usage)
                    .sharingMode(VK10.VK_SHARING_MODE_EXCLUSIVE);
            VmaAllocationCreateInfo allocInfo = VmaAllocationCreateInfo.calloc(stack)
                    .usage(Vma.VMA_MEMORY_USAGE_AUTO)
                    .flags(Vma.VMA_ALLOCATION_CREATE_HOST_ACCESS_SEQUENTIAL_WRITE_BIT | Vma.VMA_ALLOCATION_CREATE_MAPPED_BIT);

            LongBuffer pBuffer = stack.mallocLong(1);
            PointerBuffer pAllocation = stack.mallocPointer(1);
            // The result code is not checked; the out arrays receive whatever VMA wrote into the
            // stack buffers.
            Vma.vmaCreateBuffer(vma, bufferInfo, allocInfo, pBuffer, pAllocation, null);
            outBuffer[0] = pBuffer.get(0);
            outAllocation[0] = pAllocation.get(0);
        }
    }

    /**
     * Maps the allocation, copies size bytes starting at the data buffer's current position,
     * unmaps, and flushes. size must not exceed the capacity ensureBuffer provided.
     */
    private static void uploadData(long buffer, long allocation, ByteBuffer data, int size) {
        try (MemoryStack stack = MemoryStack.stackPush()) {
            PointerBuffer ppData = stack.mallocPointer(1);
            Vma.vmaMapMemory(vma, allocation, ppData);
            org.lwjgl.system.MemoryUtil.memCopy(org.lwjgl.system.MemoryUtil.memAddress(data), ppData.get(0), size);
            Vma.vmaUnmapMemory(vma, allocation);
            // Flushing the whole allocation covers the bytes just written even when the memory is
            // not host-coherent.
            Vma.vmaFlushAllocation(vma, allocation, 0, VK10.VK_WHOLE_SIZE);
        }
    }

    /**
     * Compiles GLSL to SPIR-V with a new shaderc compiler, creates a Vulkan module from the bytes,
     * and releases the compiler and the result on both the success and the failure path.
     */
    private static long compileShader(String source, int kind, String name) {
        long compiler = Shaderc.shaderc_compiler_initialize();
        // Passing 0 as the options handle compiles with shaderc's default options.
        long result = Shaderc.shaderc_compile_into_spv(compiler, source, kind, name, "main", 0L);

        if (Shaderc.shaderc_result_get_compilation_status(result) != Shaderc.shaderc_compilation_status_success) {
            String errorMsg = Shaderc.shaderc_result_get_error_message(result);
            Shaderc.shaderc_result_release(result);
            Shaderc.shaderc_compiler_release(compiler);
            throw new RuntimeException("Text shader compilation failed (" + name + "): " + errorMsg);
        }

        // The returned bytes point into memory owned by the shaderc result, so the result must not
        // be released until the module has been created from them.
        ByteBuffer spirv = Shaderc.shaderc_result_get_bytes(result);
        try (MemoryStack stack = MemoryStack.stackPush()) {
            VkShaderModuleCreateInfo createInfo = VkShaderModuleCreateInfo.calloc(stack)
                    .sType$Default()
                    .pCode(spirv);
            LongBuffer pModule = stack.mallocLong(1);
            VK10.vkCreateShaderModule(vkDevice, createInfo, null, pModule);
            long module = pModule.get(0);

            // Released only after vkCreateShaderModule has copied the SPIR-V, because releasing
            // earlier would free the code buffer it reads from.
            Shaderc.shaderc_result_release(result);
            Shaderc.shaderc_compiler_release(compiler);
            return module;
        }
    }

    // cleanup all text renderer resources
    public static void dispose() {
        // A null device means init never ran, so there is nothing to destroy.
        if (vkDevice == null) return;
        // Waits for any work still in flight to finish before its buffers, pipelines or atlas are
        // destroyed below.
        VK10.vkDeviceWaitIdle(vkDevice);

        if (depthVB != VK10.VK_NULL_HANDLE) Vma.vmaDestroyBuffer(vma, depthVB, depthVBAlloc);
        if (depthIB != VK10.VK_NULL_HANDLE) Vma.vmaDestroyBuffer(vma, depthIB, depthIBAlloc);
        if (xrayVB != VK10.VK_NULL_HANDLE) Vma.vmaDestroyBuffer(vma, xrayVB, xrayVBAlloc);
        if (xrayIB != VK10.VK_NULL_HANDLE) Vma.vmaDestroyBuffer(vma, xrayIB, xrayIBAlloc);
        // forget destroyed buffers so ensureBuffer recreates them after a re-init
        depthVB = depthIB = xrayVB = xrayIB = VK10.VK_NULL_HANDLE;

        if (textDepthPipeline != VK10.VK_NULL_HANDLE) VK10.vkDestroyPipeline(vkDevice, textDepthPipeline, null);
        if (textXrayPipeline != VK10.VK_NULL_HANDLE) VK10.vkDestroyPipeline(vkDevice, textXrayPipeline, null);
        if (textPipelineLayout != VK10.VK_NULL_HANDLE) VK10.vkDestroyPipelineLayout(vkDevice, textPipelineLayout, null);

        // Destroying the pool also frees the descriptor set allocated from it, so the set is not
        // freed on its own.
        if (descriptorPool != VK10.VK_NULL_HANDLE) VK10.vkDestroyDescriptorPool(vkDevice, descriptorPool, null);
        if (descriptorSetLayout != VK10.VK_NULL_HANDLE) VK10.vkDestroyDescriptorSetLayout(vkDevice, descriptorSetLayout, null);

        if (atlasSampler != VK10.VK_NULL_HANDLE) VK10.vkDestroySampler(vkDevice, atlasSampler, null);
        // The view is destroyed before the image it refers to.
        if (atlasImageView != VK10.VK_NULL_HANDLE) VK10.vkDestroyImageView(vkDevice, atlasImageView, null);
        if (atlasImage != VK10.VK_NULL_HANDLE) Vma.vmaDestroyImage(vma, atlasImage, atlasAllocation);

        if (textVertModule != VK10.VK_NULL_HANDLE) VK10.vkDestroyShaderModule(vkDevice, textVertModule, null);
        if (textFragModule != VK10.VK_NULL_HANDLE) VK10.vkDestroyShaderModule(vkDevice, textFragModule, null);
        // forget destroyed handles so a second dispose or a failed re-init does not use them again
        textDepthPipeline = textXrayPipeline = textPipelineLayout = descriptorPool = descriptorSetLayout = VK10.VK_NULL_HANDLE;
        atlasSampler = atlasImageView = atlasImage = textVertModule = textFragModule = VK10.VK_NULL_HANDLE;

        // Clearing the flags makes record draw nothing and forces init and ensurePipeline to
        // rebuild everything, even when the next render pass has the same handle.
        atlasReady = false;
        pipelineReady = false;
        shadersCompiled = false;
    }

    /**
     * Reports whether both the atlas upload and the pipeline build have completed.
     */
    public static boolean isReady() { return atlasReady && pipelineReady; }
}
