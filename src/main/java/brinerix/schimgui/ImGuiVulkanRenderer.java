/*
 * Draws ImGui's triangles into the swapchain image that Minecraft's surface currently holds. init
 * must run first: it builds the shader modules, the single command pool, buffer and fence, the
 * descriptor set and the pipeline layout, then uploads the font atlas. Each render call rebuilds
 * the render pass and pipeline only when the swapchain format changes and keeps one framebuffer
 * per image. It then rewrites the shared vertex and index buffers and records one scissored
 * indexed draw per ImGui command. Every recording goes through beginCommands and then
 * submitAndWait, and all of them share the same command buffer and fence, so one pass must finish
 * before the next starts. dispose undoes all of this, but only after an init that completed.
 */
package brinerix.schimgui;

import com.mojang.blaze3d.systems.GpuSurfaceBackend;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vulkan.VulkanDevice;

import imgui.ImDrawData;
import imgui.ImGui;
import imgui.ImVec4;
import imgui.type.ImInt;

import it.unimi.dsi.fastutil.longs.LongList;

import java.nio.ByteBuffer;
import java.nio.LongBuffer;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;

import org.lwjgl.PointerBuffer;
import org.lwjgl.system.MemoryStack;
import org.lwjgl.system.MemoryUtil;
import org.lwjgl.util.vma.VmaAllocationCreateInfo;
import org.lwjgl.vulkan.VkAttachmentDescription;
import org.lwjgl.vulkan.VkAttachmentReference;
import org.lwjgl.vulkan.VkBufferCreateInfo;
import org.lwjgl.vulkan.VkBufferImageCopy;
import org.lwjgl.vulkan.VkCommandBuffer;
import org.lwjgl.vulkan.VkCommandBufferAllocateInfo;
import org.lwjgl.vulkan.VkCommandBufferBeginInfo;
import org.lwjgl.vulkan.VkCommandPoolCreateInfo;
import org.lwjgl.vulkan.VkDescriptorImageInfo;
import org.lwjgl.vulkan.VkDescriptorPoolCreateInfo;
import org.lwjgl.vulkan.VkDescriptorPoolSize;
import org.lwjgl.vulkan.VkDescriptorSetAllocateInfo;
import org.lwjgl.vulkan.VkDescriptorSetLayoutBinding;
import org.lwjgl.vulkan.VkDescriptorSetLayoutCreateInfo;
import org.lwjgl.vulkan.VkDevice;
import org.lwjgl.vulkan.VkFenceCreateInfo;
import org.lwjgl.vulkan.VkFramebufferCreateInfo;
import org.lwjgl.vulkan.VkGraphicsPipelineCreateInfo;
import org.lwjgl.vulkan.VkImageCreateInfo;
import org.lwjgl.vulkan.VkImageMemoryBarrier;
import org.lwjgl.vulkan.VkImageViewCreateInfo;
import org.lwjgl.vulkan.VkPipelineColorBlendAttachmentState;
import org.lwjgl.vulkan.VkPipelineColorBlendStateCreateInfo;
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
import org.lwjgl.vulkan.VkRect2D;
import org.lwjgl.vulkan.VkRenderPassBeginInfo;
import org.lwjgl.vulkan.VkRenderPassCreateInfo;
import org.lwjgl.vulkan.VkSamplerCreateInfo;
import org.lwjgl.vulkan.VkShaderModuleCreateInfo;
import org.lwjgl.vulkan.VkSubmitInfo;
import org.lwjgl.vulkan.VkSubpassDependency;
import org.lwjgl.vulkan.VkSubpassDescription;
import org.lwjgl.vulkan.VkVertexInputAttributeDescription;
import org.lwjgl.vulkan.VkVertexInputBindingDescription;
import org.lwjgl.vulkan.VkViewport;
import org.lwjgl.vulkan.VkWriteDescriptorSet;

import brinerix.bax.mixin.client.BaxGpuDeviceAccessor;
import brinerix.bax.mixin.client.BaxGpuSurfaceAccessor;
import brinerix.bax.mixin.client.BaxVulkanGpuSurfaceAccessor;

import static org.lwjgl.util.shaderc.Shaderc.*;
import static org.lwjgl.util.vma.Vma.*;
import static org.lwjgl.vulkan.KHRSwapchain.VK_IMAGE_LAYOUT_PRESENT_SRC_KHR;
import static org.lwjgl.vulkan.VK10.*;

/**
 * Draws ImGui's draw data on Minecraft's Vulkan device, straight into the current swapchain image,
 * the way BaxVulkanRenderer draws its geometry: the device and swapchain through the mixin
 * accessors, shaderc-compiled shaders, one command buffer and fence, and a submit that waits for
 * the queue. Every draw samples the font atlas, the only texture ImGui is given. All state is
 * static, so calls must come from the render thread.
 */
public class ImGuiVulkanRenderer {
    /**
     * Set in init; supplies the graphics queue for submits and its queue family for the command
     * pool.
     */
    private static VulkanDevice vulkanDevice;
    private static VkDevice vkDevice;
    /**
     * The device's allocator handle, used for the vertex, index and staging buffers and the font
     * image.
     */
    private static long vma;

    /**
     * The pool holds one command buffer, so resetting the pool in beginCommands resets that
     * buffer.
     */
    private static long commandPool, fence;
    private static VkCommandBuffer commandBuffer;
    /**
     * Kept after the first pipeline is built, because ensurePipeline rebuilds the pipeline from
     * them when the swapchain format changes.
     */
    private static long vertShader, fragShader;
    /**
     * The pool has room for this one set only; uploadFontTexture writes the font atlas into it
     * once.
     */
    private static long descriptorSetLayout, descriptorPool, descriptorSet, pipelineLayout;
    /**
     * Both depend on the swapchain format and are rebuilt together; they stay VK_NULL_HANDLE until
     * the first render.
     */
    private static long renderPass, pipeline;
    /**
     * The format the current renderPass and pipeline were built for, compared on every render.
     */
    private static int currentSwapchainFormat;
    private static long fontImage, fontAllocation, fontView, sampler;

    /** {buffer, allocation, capacity in bytes}; grown, never shrunk. */
    private static final long[] vertexBuffer = new long[3], indexBuffer = new long[3];

    // Swapchain image handle -> {framebuffer, image view}
    private static final Map<Long, long[]> framebufferCache = new HashMap<>();
    /**
     * Both start at 0, so the first frame with a real size clears the still-empty cache.
     */
    private static int cachedFbWidth, cachedFbHeight;

    /**
     * Set only as the last step of init; render and dispose do nothing while it is false.
     */
    private static boolean ready = false;

    /** Maps ImGui's pixel coordinates to clip space: pos * scale + translate. */
    private static final String VERT_SHADER = """
        #version 450
        layout(push_constant) uniform PC { vec2 scale; vec2 translate; } pc;
        layout(location = 0) in vec2 inPos;
        layout(location = 1) in vec2 inUV;
        layout(location = 2) in vec4 inColor;
        layout(location = 0) out vec4 fragColor;
        layout(location = 1) out vec2 fragUV;
        void main() {
            fragColor = inColor;
            fragUV = inUV;
            gl_Position = vec4(inPos * pc.scale + pc.translate, 0.0, 1.0);
        }
        """;

    /**
     * Multiplies the vertex colour by the atlas texel; set 0, binding 0 matches the only binding
     * made in createDescriptorSet.
     */
    private static final String FRAG_SHADER = """
        #version 450
        layout(set = 0, binding = 0) uniform sampler2D tex;
        layout(location = 0) in vec4 fragColor;
        layout(location = 1) in vec2 fragUV;
        layout(location = 0) out vec4 outColor;
        void main() {
            outColor = fragColor * texture(tex, fragUV);
        }
        """;

    /**
     * Looks up the device, compiles the shaders, creates the command objects and descriptor set,
     * and uploads the font atlas. Called by ImGuiLoader after the fonts are added. A failure is
     * logged and leaves ready false, so nothing is drawn.
     */
    public static void init() {
        try {
            // Casting through Object lets the compiler accept a conversion it cannot check; on a
            // non-Vulkan backend this throws ClassCastException, which the catch below logs, and
            // ready stays false.
            vulkanDevice = (VulkanDevice) (Object) ((BaxGpuDeviceAccessor) RenderSystem.getDevice()).bax$getBackend();
            vkDevice = vulkanDevice.vkDevice();
            vma = vulkanDevice.vma();
            vertShader = compileShader(VERT_SHADER, shaderc_vertex_shader, "imgui.vert");
            fragShader = compileShader(FRAG_SHADER, shaderc_fragment_shader, "imgui.frag");
            // Order matters: uploadFontTexture records with the command buffer and fence made here
            // and writes the descriptor set made on the next line.
            createCommandResources();
            createDescriptorSet();
            uploadFontTexture();
            ready = true;
        } catch (Exception e) {
            System.err.println("[SchImGui] Vulkan renderer init failed: " + e);
        }
    }

    /** Draws one frame's draw data over the current swapchain image and waits for it to finish. */
    public static void render(ImDrawData data) {
        // Returning here, before beginCommands, means an empty frame neither waits on the fence
        // nor submits anything.
        if (!ready || data.getCmdListsCount() == 0 || data.getTotalVtxCount() == 0) return;
        try {
            // The accessor casts throw if the surface is not Vulkan-backed; the catch below then
            // logs once per frame and nothing is drawn.
            GpuSurfaceBackend backend = ((BaxGpuSurfaceAccessor) (Object) Minecraft.getInstance().windowSurface()).bax$getBackend();
            BaxVulkanGpuSurfaceAccessor acc = (BaxVulkanGpuSurfaceAccessor) (Object) backend;
            LongList images = acc.bax$getSwapchainImages();
            int imageIndex = acc.bax$getCurrentImageIndex();
            // Nothing to draw into until an image has been acquired.
            if (images == null || images.isEmpty() || imageIndex < 0) return;
            // The handle is both the key into framebufferCache and the target of the layout
            // barriers.
            long image = images.getLong(imageIndex);
            int format = acc.bax$getSwapchainImageFormat();
            int width = acc.bax$getSwapchainWidth();
            int height = acc.bax$getSwapchainHeight();

            // Must come before ensureFramebuffer: framebuffers are created against renderPass, and
            // a format change destroys the whole cache.
            ensurePipeline(format);
            long fb = ensureFramebuffer(image, format, width, height);
            // Waits for the previous submit, so the buffers below are free to overwrite.
            VkCommandBuffer cmd = beginCommands();
            // ensureCapacity may destroy and replace a buffer, which is allowed only because
            // beginCommands has already waited for the GPU to finish with it.
            uploadDrawData(data);
            try (MemoryStack stack = MemoryStack.stackPush()) {
                // Moves the image out of present layout into the layout that the render pass
                // attachment declares as initial; the previous contents stay, because the pass
                // loads them.
                imageBarrier(cmd, stack, image, VK_IMAGE_LAYOUT_PRESENT_SRC_KHR, VK_IMAGE_LAYOUT_COLOR_ATTACHMENT_OPTIMAL,
                    VK_ACCESS_MEMORY_READ_BIT, VK_ACCESS_COLOR_ATTACHMENT_WRITE_BIT | VK_ACCESS_COLOR_ATTACHMENT_READ_BIT,
                    VK_PIPELINE_STAGE_BOTTOM_OF_PIPE_BIT, VK_PIPELINE_STAGE_COLOR_ATTACHMENT_OUTPUT_BIT);
                // The render area covers the whole swapchain image; the per-command scissors do
                // the clipping.
                vkCmdBeginRenderPass(cmd, VkRenderPassBeginInfo.calloc(stack).sType$Default().renderPass(renderPass).framebuffer(fb)
                    .renderArea(a -> a.offset(o -> o.set(0, 0)).extent(e -> e.set(width, height))), VK_SUBPASS_CONTENTS_INLINE);
                // The viewport is in framebuffer pixels; the push constants below map display
                // coordinates onto it, so framebuffer scale is never applied to the vertices
                // themselves.
                vkCmdSetViewport(cmd, 0, VkViewport.calloc(1, stack).x(0).y(0).width(width).height(height).minDepth(0f).maxDepth(1f));
                vkCmdBindPipeline(cmd, VK_PIPELINE_BIND_POINT_GRAPHICS, pipeline);
                // One set is bound for all draws, so every command samples the font atlas whatever
                // texture id it carries.
                vkCmdBindDescriptorSets(cmd, VK_PIPELINE_BIND_POINT_GRAPHICS, pipelineLayout, 0, stack.longs(descriptorSet), null);
                // All command lists share one vertex buffer and one index buffer; the per-list
                // offsets are added in the draw loop.
                vkCmdBindVertexBuffers(cmd, 0, stack.longs(vertexBuffer[0]), stack.longs(0));
                // The index type follows the index size ImGui was built with: 2 bytes selects
                // 16-bit indices, anything else 32-bit.
                vkCmdBindIndexBuffer(cmd, indexBuffer[0], 0, ImDrawData.sizeOfImDrawIdx() == 2 ? VK_INDEX_TYPE_UINT16 : VK_INDEX_TYPE_UINT32);

                // For example a 1920x1080 display at (0,0) gives scale (2/1920, 2/1080) and
                // translate (-1, -1), so (0,0) lands on the top-left corner.
                float posX = data.getDisplayPosX(), posY = data.getDisplayPosY();
                // With display position (100, 50) and width 800, scaleX is 0.0025 and translateX
                // is -1.25, so pixel x = 100 maps to -1, the left edge.
                float scaleX = 2f / data.getDisplaySizeX(), scaleY = 2f / data.getDisplaySizeY();
                vkCmdPushConstants(cmd, pipelineLayout, VK_SHADER_STAGE_VERTEX_BIT, 0,
                    new float[]{scaleX, scaleY, -1f - posX * scaleX, -1f - posY * scaleY});

                // Convert display units to framebuffer pixels for the scissor rectangles only.
                float fbScaleX = data.getFramebufferScaleX(), fbScaleY = data.getFramebufferScaleY();
                // One struct is reused for every command, because vkCmdSetScissor reads the values
                // at the moment it is recorded.
                VkRect2D.Buffer scissor = VkRect2D.calloc(1, stack);
                // Filled per command as x = min x, y = min y, z = max x, w = max y.
                ImVec4 clip = new ImVec4();
                int vtxBase = 0, idxBase = 0;
                for (int n = 0; n < data.getCmdListsCount(); n++) {
                    for (int c = 0; c < data.getCmdListCmdBufferSize(n); c++) {
                        // Clip rectangles are in display coordinates; scissors in framebuffer
                        // pixels, clamped to the image.
                        data.getCmdListCmdBufferClipRect(clip, n, c);
                        // For clip (10, 20, 200, 100), position (0, 0) and scale 2, the scissor
                        // starts at (20, 40) and has extent (380, 160); a negative start is
                        // clamped to 0 and an end past the image is clamped to width or height.
                        int x1 = (int) Math.max(0, (clip.x - posX) * fbScaleX), y1 = (int) Math.max(0, (clip.y - posY) * fbScaleY);
                        int x2 = (int) Math.min(width, (clip.z - posX) * fbScaleX), y2 = (int) Math.min(height, (clip.w - posY) * fbScaleY);
                        // Commands whose rectangle is empty or lies fully outside the image after
                        // clamping are skipped instead of being drawn with a zero-size scissor.
                        if (x2 <= x1 || y2 <= y1) continue;
                        scissor.offset().set(x1, y1);
                        scissor.extent().set(x2 - x1, y2 - y1);
                        vkCmdSetScissor(cmd, 0, scissor);
                        // firstIndex adds the list's start in the shared index buffer.
                        // vertexOffset adds the list's start in the shared vertex buffer, because
                        // each list's indices count from its own first vertex.
                        vkCmdDrawIndexed(cmd, data.getCmdListCmdBufferElemCount(n, c), 1,
                            idxBase + data.getCmdListCmdBufferIdxOffset(n, c), vtxBase + data.getCmdListCmdBufferVtxOffset(n, c), 0);
                    }
                    // The bases move forward only after all of a list's commands, in the same
                    // back-to-back order that uploadDrawData copied the data.
                    vtxBase += data.getCmdListVtxBufferSize(n);
                    idxBase += data.getCmdListIdxBufferSize(n);
                }
                vkCmdEndRenderPass(cmd);
                // Returns the image to present layout after the pass, as the presenter expects.
                imageBarrier(cmd, stack, image, VK_IMAGE_LAYOUT_COLOR_ATTACHMENT_OPTIMAL, VK_IMAGE_LAYOUT_PRESENT_SRC_KHR,
                    VK_ACCESS_COLOR_ATTACHMENT_WRITE_BIT, VK_ACCESS_MEMORY_READ_BIT,
                    VK_PIPELINE_STAGE_COLOR_ATTACHMENT_OUTPUT_BIT, VK_PIPELINE_STAGE_BOTTOM_OF_PIPE_BIT);
            }
            // Runs after the stack frame is popped; the stack structs were needed only while
            // recording.
            submitAndWait();
        } catch (Exception e) {
            System.err.println("[SchImGui] Vulkan render failed: " + e);
        }
    }

    /** Copies every command list's vertices and indices, back to back, into the two buffers. */
    private static void uploadDrawData(ImDrawData data) {
        // For example, 1000 vertices of 20 bytes each need 20000 bytes, which fits in the
        // 65536-byte minimum that ensureCapacity allocates.
        int vtxBytes = data.getTotalVtxCount() * ImDrawData.sizeOfImDrawVert();
        int idxBytes = data.getTotalIdxCount() * ImDrawData.sizeOfImDrawIdx();
        ensureCapacity(vertexBuffer, vtxBytes, VK_BUFFER_USAGE_VERTEX_BUFFER_BIT);
        ensureCapacity(indexBuffer, idxBytes, VK_BUFFER_USAGE_INDEX_BUFFER_BIT);
        try (MemoryStack stack = MemoryStack.stackPush()) {
            PointerBuffer pVtx = stack.mallocPointer(1), pIdx = stack.mallocPointer(1);
            // Both buffers are mapped for the copy and unmapped afterwards, once per frame.
            vmaMapMemory(vma, vertexBuffer[1], pVtx);
            vmaMapMemory(vma, indexBuffer[1], pIdx);
            long vtx = pVtx.get(0), idx = pIdx.get(0);
            // List n's data is placed right after list n-1's, which is the layout render's vtxBase
            // and idxBase assume.
            for (int n = 0; n < data.getCmdListsCount(); n++) {
                // Each getter refills one shared buffer, so it is copied before the next call.
                ByteBuffer v = data.getCmdListVtxBufferData(n);
                // remaining() is the list's size in bytes, so vtx advances by exactly what was
                // copied.
                MemoryUtil.memCopy(MemoryUtil.memAddress(v), vtx, v.remaining());
                vtx += v.remaining();
                ByteBuffer i = data.getCmdListIdxBufferData(n);
                MemoryUtil.memCopy(MemoryUtil.memAddress(i), idx, i.remaining());
                idx += i.remaining();
            }
            vmaUnmapMemory(vma, vertexBuffer[1]);
            vmaUnmapMemory(vma, indexBuffer[1]);
            // Flushing makes the CPU writes visible to the GPU when the memory is not
            // host-coherent; on coherent memory VMA skips it.
            vmaFlushAllocation(vma, vertexBuffer[1], 0, VK_WHOLE_SIZE);
            vmaFlushAllocation(vma, indexBuffer[1], 0, VK_WHOLE_SIZE);
        }
    }

    /**
     * buf holds {buffer, allocation, capacity in bytes}. The buffer is reused while capacity
     * covers size; otherwise it is replaced with one of max(size, 65536) bytes, so a need of
     * 100000 with capacity 65536 gives a new 100000-byte buffer. Old contents are not kept, which
     * is fine because uploadDrawData rewrites everything.
     */
    private static void ensureCapacity(long[] buf, int size, int usage) {
        if (buf[0] != VK_NULL_HANDLE && buf[2] >= size) return;
        if (buf[0] != VK_NULL_HANDLE) vmaDestroyBuffer(vma, buf[0], buf[1]);
        // The 64 KiB minimum stops small frames from reallocating each time the data grows a
        // little.
        int capacity = Math.max(size, 65536);
        long[] created = createBuffer(capacity, usage);
        buf[0] = created[0];
        buf[1] = created[1];
        buf[2] = capacity;
    }

    /** A host-visible buffer as {buffer, allocation}. */
    private static long[] createBuffer(int size, int usage) {
        try (MemoryStack stack = MemoryStack.stackPush()) {
            var bufferInfo = VkBufferCreateInfo.calloc(stack).sType$Default().size(size).usage(usage).sharingMode(VK_SHARING_MODE_EXCLUSIVE);
            // The sequential-write host-access flag lets AUTO pick memory the CPU can map; all
            // writes here are in-order memCopy calls, which fits that flag.
            var allocInfo = VmaAllocationCreateInfo.calloc(stack).usage(VMA_MEMORY_USAGE_AUTO)
                .flags(VMA_ALLOCATION_CREATE_HOST_ACCESS_SEQUENTIAL_WRITE_BIT | VMA_ALLOCATION_CREATE_MAPPED_BIT);
            LongBuffer pBuffer = stack.mallocLong(1);
            PointerBuffer pAlloc = stack.mallocPointer(1);
            int result = vmaCreateBuffer(vma, bufferInfo, allocInfo, pBuffer, pAlloc, null);
            // Failures throw up to the catch in init or render.
            if (result != VK_SUCCESS) throw new RuntimeException("vmaCreateBuffer failed: " + result);
            return new long[]{pBuffer.get(0), pAlloc.get(0)};
        }
    }

    /**
     * Builds the atlas as RGBA, copies it through a staging buffer into a sampled image, points
     * the descriptor set at it and hands its handle to ImGui as the font texture id.
     */
    private static void uploadFontTexture() {
        // Fills w and h with the atlas size; at 4 bytes per pixel a 512x64 atlas needs 131072
        // bytes.
        ImInt w = new ImInt(), h = new ImInt();
        ByteBuffer pixels = ImGui.getIO().getFonts().getTexDataAsRGBA32(w, h);
        int width = w.get(), height = h.get(), size = width * height * 4;
        // The staging buffer is freed in the finally block below, whether or not the upload
        // succeeds.
        long[] staging = createBuffer(size, VK_BUFFER_USAGE_TRANSFER_SRC_BIT);
        try (MemoryStack stack = MemoryStack.stackPush()) {
            PointerBuffer pData = stack.mallocPointer(1);
            vmaMapMemory(vma, staging[1], pData);
            MemoryUtil.memCopy(MemoryUtil.memAddress(pixels), pData.get(0), size);
            vmaUnmapMemory(vma, staging[1]);
            vmaFlushAllocation(vma, staging[1], 0, VK_WHOLE_SIZE);

            // Optimal tiling cannot be written by the CPU, which is why the pixels go through the
            // staging buffer and a GPU copy.
            var imageInfo = VkImageCreateInfo.calloc(stack).sType$Default().imageType(VK_IMAGE_TYPE_2D).format(VK_FORMAT_R8G8B8A8_UNORM)
                .mipLevels(1).arrayLayers(1).samples(VK_SAMPLE_COUNT_1_BIT).tiling(VK_IMAGE_TILING_OPTIMAL)
                .usage(VK_IMAGE_USAGE_SAMPLED_BIT | VK_IMAGE_USAGE_TRANSFER_DST_BIT)
                .sharingMode(VK_SHARING_MODE_EXCLUSIVE).initialLayout(VK_IMAGE_LAYOUT_UNDEFINED);
            imageInfo.extent().set(width, height, 1);
            LongBuffer pImage = stack.mallocLong(1);
            PointerBuffer pAlloc = stack.mallocPointer(1);
            // No host-access flags are given, so the CPU never maps this image; it is filled only
            // by the copy below.
            int result = vmaCreateImage(vma, imageInfo, VmaAllocationCreateInfo.calloc(stack).usage(VMA_MEMORY_USAGE_AUTO), pImage, pAlloc, null);
            if (result != VK_SUCCESS) throw new RuntimeException("vmaCreateImage (font) failed: " + result);
            fontImage = pImage.get(0);
            fontAllocation = pAlloc.get(0);
            fontView = createImageView(stack, fontImage, VK_FORMAT_R8G8B8A8_UNORM);

            LongBuffer pSampler = stack.mallocLong(1);
            // Linear filtering with clamp-to-edge; the wide LOD range has no effect, because the
            // image has a single mip level.
            vkCreateSampler(vkDevice, VkSamplerCreateInfo.calloc(stack).sType$Default().magFilter(VK_FILTER_LINEAR).minFilter(VK_FILTER_LINEAR)
                .mipmapMode(VK_SAMPLER_MIPMAP_MODE_LINEAR).addressModeU(VK_SAMPLER_ADDRESS_MODE_CLAMP_TO_EDGE)
                .addressModeV(VK_SAMPLER_ADDRESS_MODE_CLAMP_TO_EDGE).addressModeW(VK_SAMPLER_ADDRESS_MODE_CLAMP_TO_EDGE)
                .minLod(-1000).maxLod(1000).maxAnisotropy(1f), null, pSampler);
            sampler = pSampler.get(0);

            // The fence was created signaled, so this first wait during init returns at once.
            VkCommandBuffer cmd = beginCommands();
            // An undefined old layout discards the image's contents, which is fine because the
            // copy overwrites the whole image.
            imageBarrier(cmd, stack, fontImage, VK_IMAGE_LAYOUT_UNDEFINED, VK_IMAGE_LAYOUT_TRANSFER_DST_OPTIMAL,
                0, VK_ACCESS_TRANSFER_WRITE_BIT, VK_PIPELINE_STAGE_TOP_OF_PIPE_BIT, VK_PIPELINE_STAGE_TRANSFER_BIT);
            // The zero buffer offset, row length and image height from calloc mean tightly packed
            // rows of width * 4 bytes, which matches the atlas data.
            VkBufferImageCopy.Buffer region = VkBufferImageCopy.calloc(1, stack)
                .imageSubresource(s -> s.aspectMask(VK_IMAGE_ASPECT_COLOR_BIT).mipLevel(0).baseArrayLayer(0).layerCount(1));
            region.imageExtent().set(width, height, 1);
            vkCmdCopyBufferToImage(cmd, staging[0], fontImage, VK_IMAGE_LAYOUT_TRANSFER_DST_OPTIMAL, region);
            // The shader-read layout set here must match the layout written into the descriptor
            // below.
            imageBarrier(cmd, stack, fontImage, VK_IMAGE_LAYOUT_TRANSFER_DST_OPTIMAL, VK_IMAGE_LAYOUT_SHADER_READ_ONLY_OPTIMAL,
                VK_ACCESS_TRANSFER_WRITE_BIT, VK_ACCESS_SHADER_READ_BIT, VK_PIPELINE_STAGE_TRANSFER_BIT, VK_PIPELINE_STAGE_FRAGMENT_SHADER_BIT);
            // Waiting here is what makes it possible to destroy the staging buffer in the finally
            // block.
            submitAndWait();

            var imageDesc = VkDescriptorImageInfo.calloc(1, stack).sampler(sampler).imageView(fontView)
                .imageLayout(VK_IMAGE_LAYOUT_SHADER_READ_ONLY_OPTIMAL);
            vkUpdateDescriptorSets(vkDevice, VkWriteDescriptorSet.calloc(1, stack).sType$Default().dstSet(descriptorSet).dstBinding(0)
                .descriptorType(VK_DESCRIPTOR_TYPE_COMBINED_IMAGE_SAMPLER).descriptorCount(1).pImageInfo(imageDesc), null);
        } finally {
            vmaDestroyBuffer(vma, staging[0], staging[1]);
        }
        // ImGui receives the image handle as its texture id, but render never reads texture ids;
        // it always binds the one descriptor set.
        ImGui.getIO().getFonts().setTexID(fontImage);
    }

    /** Waits for the last submit, resets the pool and begins a one-time command buffer. */
    private static VkCommandBuffer beginCommands() {
        // No timeout. Because every submit already ends with a queue wait, this normally returns
        // at once.
        vkWaitForFences(vkDevice, fence, true, Long.MAX_VALUE);
        vkResetCommandPool(vkDevice, commandPool, 0);
        try (MemoryStack stack = MemoryStack.stackPush()) {
            // One-time submit, because the buffer is re-recorded for every submit.
            vkBeginCommandBuffer(commandBuffer, VkCommandBufferBeginInfo.calloc(stack).sType$Default().flags(VK_COMMAND_BUFFER_USAGE_ONE_TIME_SUBMIT_BIT));
        }
        return commandBuffer;
    }

    /**
     * Ends and submits the command buffer, then blocks until the graphics queue is idle. The fence
     * is reset only here, so a recording that threw leaves it signaled for the next wait.
     */
    private static void submitAndWait() {
        vkEndCommandBuffer(commandBuffer);
        vkResetFences(vkDevice, fence);
        try (MemoryStack stack = MemoryStack.stackPush()) {
            VkQueue queue = vulkanDevice.graphicsQueue().vkQueue();
            // No semaphores are passed, so this work is ordered against the game's rendering only
            // by submission order on the shared queue.
            vkQueueSubmit(queue, VkSubmitInfo.calloc(stack).sType$Default().pCommandBuffers(stack.pointers(commandBuffer)), fence);
            // Waits for all work on the queue, including the game's, not only this submit.
            vkQueueWaitIdle(queue);
        }
    }

    /**
     * Records a barrier on mip 0, layer 0 of a colour image with no queue ownership transfer; it
     * serves both the font image and the swapchain images.
     */
    private static void imageBarrier(VkCommandBuffer cmd, MemoryStack stack, long image, int oldLayout, int newLayout,
                                     int srcAccess, int dstAccess, int srcStage, int dstStage) {
        var barrier = VkImageMemoryBarrier.calloc(1, stack).sType$Default().srcAccessMask(srcAccess).dstAccessMask(dstAccess)
            .oldLayout(oldLayout).newLayout(newLayout).srcQueueFamilyIndex(VK_QUEUE_FAMILY_IGNORED).dstQueueFamilyIndex(VK_QUEUE_FAMILY_IGNORED)
            .image(image).subresourceRange(r -> r.aspectMask(VK_IMAGE_ASPECT_COLOR_BIT).baseMipLevel(0).levelCount(1).baseArrayLayer(0).layerCount(1));
        vkCmdPipelineBarrier(cmd, srcStage, dstStage, 0, null, null, barrier);
    }

    /**
     * A 2D colour view of mip 0, layer 0; the caller owns and destroys it.
     */
    private static long createImageView(MemoryStack stack, long image, int format) {
        var viewInfo = VkImageViewCreateInfo.calloc(stack).sType$Default().image(image).viewType(VK_IMAGE_VIEW_TYPE_2D).format(format)
            .subresourceRange(r -> r.aspectMask(VK_IMAGE_ASPECT_COLOR_BIT).baseMipLevel(0).levelCount(1).baseArrayLayer(0).layerCount(1));
        LongBuffer pView = stack.mallocLong(1);
        vkCreateImageView(vkDevice, viewInfo, null, pView);
        return pView.get(0);
    }

    /**
     * The pool is bound to the graphics queue's family, as buffers submitted to that queue
     * require.
     */
    private static void createCommandResources() {
        try (MemoryStack stack = MemoryStack.stackPush()) {
            LongBuffer p = stack.mallocLong(1);
            vkCreateCommandPool(vkDevice, VkCommandPoolCreateInfo.calloc(stack).sType$Default()
                .flags(VK_COMMAND_POOL_CREATE_RESET_COMMAND_BUFFER_BIT)
                .queueFamilyIndex(vulkanDevice.graphicsQueue().queueFamilyIndex()), null, p);
            commandPool = p.get(0);
            PointerBuffer pCmd = stack.mallocPointer(1);
            vkAllocateCommandBuffers(vkDevice, VkCommandBufferAllocateInfo.calloc(stack).sType$Default()
                .commandPool(commandPool).level(VK_COMMAND_BUFFER_LEVEL_PRIMARY).commandBufferCount(1), pCmd);
            commandBuffer = new VkCommandBuffer(pCmd.get(0), vkDevice);
            // Created signaled so the first wait returns at once.
            vkCreateFence(vkDevice, VkFenceCreateInfo.calloc(stack).sType$Default().flags(VK_FENCE_CREATE_SIGNALED_BIT), null, p);
            fence = p.get(0);
        }
    }

    /** One combined image sampler for the fragment shader, and a layout with the 16-byte push constant. */
    private static void createDescriptorSet() {
        try (MemoryStack stack = MemoryStack.stackPush()) {
            LongBuffer p = stack.mallocLong(1);
            var binding = VkDescriptorSetLayoutBinding.calloc(1, stack).binding(0).descriptorType(VK_DESCRIPTOR_TYPE_COMBINED_IMAGE_SAMPLER)
                .descriptorCount(1).stageFlags(VK_SHADER_STAGE_FRAGMENT_BIT);
            vkCreateDescriptorSetLayout(vkDevice, VkDescriptorSetLayoutCreateInfo.calloc(stack).sType$Default().pBindings(binding), null, p);
            descriptorSetLayout = p.get(0);
            var poolSize = VkDescriptorPoolSize.calloc(1, stack).type(VK_DESCRIPTOR_TYPE_COMBINED_IMAGE_SAMPLER).descriptorCount(1);
            vkCreateDescriptorPool(vkDevice, VkDescriptorPoolCreateInfo.calloc(stack).sType$Default().maxSets(1).pPoolSizes(poolSize), null, p);
            descriptorPool = p.get(0);
            vkAllocateDescriptorSets(vkDevice, VkDescriptorSetAllocateInfo.calloc(stack).sType$Default()
                .descriptorPool(descriptorPool).pSetLayouts(stack.longs(descriptorSetLayout)), p);
            descriptorSet = p.get(0);
            // Four floats, scale.xy then translate.xy, matching the PC block in VERT_SHADER and
            // the array render pushes.
            var pushConstant = VkPushConstantRange.calloc(1, stack).stageFlags(VK_SHADER_STAGE_VERTEX_BIT).offset(0).size(4 * Float.BYTES);
            vkCreatePipelineLayout(vkDevice, VkPipelineLayoutCreateInfo.calloc(stack).sType$Default()
                .pSetLayouts(stack.longs(descriptorSetLayout)).pPushConstantRanges(pushConstant), null, p);
            pipelineLayout = p.get(0);
        }
    }

    /**
     * Builds the render pass and pipeline for the swapchain format, again when it changes. The
     * pass loads and keeps the game's frame; ImGui blends over it.
     */
    private static void ensurePipeline(int swapchainFormat) {
        // The first call always builds, because pipeline is still VK_NULL_HANDLE.
        if (pipeline != VK_NULL_HANDLE && swapchainFormat == currentSwapchainFormat) return;
        if (pipeline != VK_NULL_HANDLE) {
            // The device must be idle before the old objects are destroyed; the framebuffers go
            // too, because they were made for the old render pass.
            vkDeviceWaitIdle(vkDevice);
            vkDestroyPipeline(vkDevice, pipeline, null);
            vkDestroyRenderPass(vkDevice, renderPass, null);
            destroyFramebufferCache();
        }
        currentSwapchainFormat = swapchainFormat;
        try (MemoryStack stack = MemoryStack.stackPush()) {
            // Load and store keep the game's frame. Both layouts are colour-attachment optimal
            // because render's own barriers move the image to and from present layout outside the
            // pass.
            var attachment = VkAttachmentDescription.calloc(1, stack).format(swapchainFormat).samples(VK_SAMPLE_COUNT_1_BIT)
                .loadOp(VK_ATTACHMENT_LOAD_OP_LOAD).storeOp(VK_ATTACHMENT_STORE_OP_STORE)
                .stencilLoadOp(VK_ATTACHMENT_LOAD_OP_DONT_CARE).stencilStoreOp(VK_ATTACHMENT_STORE_OP_DONT_CARE)
                .initialLayout(VK_IMAGE_LAYOUT_COLOR_ATTACHMENT_OPTIMAL).finalLayout(VK_IMAGE_LAYOUT_COLOR_ATTACHMENT_OPTIMAL);
            var colorRef = VkAttachmentReference.calloc(1, stack).attachment(0).layout(VK_IMAGE_LAYOUT_COLOR_ATTACHMENT_OPTIMAL);
            var subpass = VkSubpassDescription.calloc(1, stack).pipelineBindPoint(VK_PIPELINE_BIND_POINT_GRAPHICS)
                .colorAttachmentCount(1).pColorAttachments(colorRef);
            // Orders this subpass's colour writes after earlier colour output outside the pass.
            var dependency = VkSubpassDependency.calloc(1, stack).srcSubpass(VK_SUBPASS_EXTERNAL).dstSubpass(0)
                .srcStageMask(VK_PIPELINE_STAGE_COLOR_ATTACHMENT_OUTPUT_BIT).srcAccessMask(0)
                .dstStageMask(VK_PIPELINE_STAGE_COLOR_ATTACHMENT_OUTPUT_BIT).dstAccessMask(VK_ACCESS_COLOR_ATTACHMENT_WRITE_BIT);
            LongBuffer p = stack.mallocLong(1);
            int result = vkCreateRenderPass(vkDevice, VkRenderPassCreateInfo.calloc(stack).sType$Default()
                .pAttachments(attachment).pSubpasses(subpass).pDependencies(dependency), null, p);
            if (result != VK_SUCCESS) throw new RuntimeException("vkCreateRenderPass failed: " + result);
            renderPass = p.get(0);

            var stages = VkPipelineShaderStageCreateInfo.calloc(2, stack);
            // Both entry points are main, the name compileShader passes to shaderc.
            stages.get(0).sType$Default().stage(VK_SHADER_STAGE_VERTEX_BIT).module(vertShader).pName(stack.UTF8("main"));
            stages.get(1).sType$Default().stage(VK_SHADER_STAGE_FRAGMENT_BIT).module(fragShader).pName(stack.UTF8("main"));
            // ImDrawVert: vec2 pos at 0, vec2 uv at 8, RGBA8 colour at 16.
            var bindingDesc = VkVertexInputBindingDescription.calloc(1, stack).binding(0)
                .stride(ImDrawData.sizeOfImDrawVert()).inputRate(VK_VERTEX_INPUT_RATE_VERTEX);
            var attrDesc = VkVertexInputAttributeDescription.calloc(3, stack);
            attrDesc.get(0).location(0).binding(0).format(VK_FORMAT_R32G32_SFLOAT).offset(0);
            attrDesc.get(1).location(1).binding(0).format(VK_FORMAT_R32G32_SFLOAT).offset(8);
            attrDesc.get(2).location(2).binding(0).format(VK_FORMAT_R8G8B8A8_UNORM).offset(16);
            // Colour is src*alpha + dst*(1 - alpha); alpha is src + dst*(1 - src alpha); mask 0xF
            // writes all four channels.
            var blend = VkPipelineColorBlendAttachmentState.calloc(1, stack).blendEnable(true)
                .srcColorBlendFactor(VK_BLEND_FACTOR_SRC_ALPHA).dstColorBlendFactor(VK_BLEND_FACTOR_ONE_MINUS_SRC_ALPHA).colorBlendOp(VK_BLEND_OP_ADD)
                .srcAlphaBlendFactor(VK_BLEND_FACTOR_ONE).dstAlphaBlendFactor(VK_BLEND_FACTOR_ONE_MINUS_SRC_ALPHA).alphaBlendOp(VK_BLEND_OP_ADD)
                .colorWriteMask(0xF);
            // No depth-stencil state is given, which matches a render pass with only a colour
            // attachment.
            var pipelineInfo = VkGraphicsPipelineCreateInfo.calloc(1, stack).sType$Default().pStages(stages)
                .pVertexInputState(VkPipelineVertexInputStateCreateInfo.calloc(stack).sType$Default()
                    .pVertexBindingDescriptions(bindingDesc).pVertexAttributeDescriptions(attrDesc))
                .pInputAssemblyState(VkPipelineInputAssemblyStateCreateInfo.calloc(stack).sType$Default().topology(VK_PRIMITIVE_TOPOLOGY_TRIANGLE_LIST))
                .pViewportState(VkPipelineViewportStateCreateInfo.calloc(stack).sType$Default().viewportCount(1).scissorCount(1))
                .pRasterizationState(VkPipelineRasterizationStateCreateInfo.calloc(stack).sType$Default()
                    .polygonMode(VK_POLYGON_MODE_FILL).cullMode(VK_CULL_MODE_NONE).frontFace(VK_FRONT_FACE_COUNTER_CLOCKWISE).lineWidth(1f))
                .pMultisampleState(VkPipelineMultisampleStateCreateInfo.calloc(stack).sType$Default().rasterizationSamples(VK_SAMPLE_COUNT_1_BIT))
                .pColorBlendState(VkPipelineColorBlendStateCreateInfo.calloc(stack).sType$Default().pAttachments(blend))
                // Viewport and scissor change per frame and per draw command.
                .pDynamicState(VkPipelineDynamicStateCreateInfo.calloc(stack).sType$Default()
                    .pDynamicStates(stack.ints(VK_DYNAMIC_STATE_VIEWPORT, VK_DYNAMIC_STATE_SCISSOR)))
                .layout(pipelineLayout).renderPass(renderPass).subpass(0);
            result = vkCreateGraphicsPipelines(vkDevice, VK_NULL_HANDLE, pipelineInfo, null, p);
            if (result != VK_SUCCESS) throw new RuntimeException("vkCreateGraphicsPipelines failed: " + result);
            pipeline = p.get(0);
        }
    }

    /** One framebuffer per swapchain image, all dropped when the size changes. */
    private static long ensureFramebuffer(long swapchainImage, int format, int width, int height) {
        // A size change drops every cached framebuffer, since each one was created at the old
        // size.
        if (width != cachedFbWidth || height != cachedFbHeight) {
            destroyFramebufferCache();
            cachedFbWidth = width;
            cachedFbHeight = height;
        }
        long[] cached = framebufferCache.get(swapchainImage);
        if (cached != null) return cached[0];
        try (MemoryStack stack = MemoryStack.stackPush()) {
            // The view uses the same format the render pass was just built for in this frame, as
            // the framebuffer requires.
            long view = createImageView(stack, swapchainImage, format);
            LongBuffer pFb = stack.mallocLong(1);
            vkCreateFramebuffer(vkDevice, VkFramebufferCreateInfo.calloc(stack).sType$Default().renderPass(renderPass)
                .attachmentCount(1).pAttachments(stack.longs(view)).width(width).height(height).layers(1), null, pFb);
            framebufferCache.put(swapchainImage, new long[]{pFb.get(0), view});
            return pFb.get(0);
        }
    }

    /**
     * Destroys each framebuffer and its view. Every render ends with a queue wait, so earlier
     * frames no longer use them when a size change drops them.
     */
    private static void destroyFramebufferCache() {
        for (long[] entry : framebufferCache.values()) {
            vkDestroyFramebuffer(vkDevice, entry[0], null);
            vkDestroyImageView(vkDevice, entry[1], null);
        }
        framebufferCache.clear();
    }

    /** GLSL to SPIR-V with shaderc, wrapped in a shader module; shaderc objects are always released. */
    private static long compileShader(String source, int kind, String name) {
        // A new compiler is created for each shader and released in the finally block below.
        long compiler = shaderc_compiler_initialize();
        // Passing 0 for the options selects shaderc's defaults; "main" is the entry point.
        long result = shaderc_compile_into_spv(compiler, source, kind, name, "main", 0);
        try (MemoryStack stack = MemoryStack.stackPush()) {
            if (shaderc_result_get_compilation_status(result) != shaderc_compilation_status_success) {
                throw new RuntimeException("ImGui shader compilation failed (" + name + "): " + shaderc_result_get_error_message(result));
            }
            LongBuffer pModule = stack.mallocLong(1);
            int vkResult = vkCreateShaderModule(vkDevice, VkShaderModuleCreateInfo.calloc(stack).sType$Default()
                .pCode(shaderc_result_get_bytes(result)), null, pModule);
            if (vkResult != VK_SUCCESS) throw new RuntimeException("vkCreateShaderModule failed: " + vkResult);
            return pModule.get(0);
        } finally {
            shaderc_result_release(result);
            shaderc_compiler_release(compiler);
        }
    }

    /** Waits for the device to go idle and frees everything init and render created. */
    public static void dispose() {
        // The check makes a second dispose, or one after a failed init, do nothing; clearing ready
        // first also stops render.
        if (!ready) return;
        ready = false;
        // Nothing may be destroyed while the GPU could still use it.
        vkDeviceWaitIdle(vkDevice);
        destroyFramebufferCache();
        // The pipeline, render pass and buffers exist only if render got far enough to build them,
        // hence the null checks.
        if (pipeline != VK_NULL_HANDLE) vkDestroyPipeline(vkDevice, pipeline, null);
        if (renderPass != VK_NULL_HANDLE) vkDestroyRenderPass(vkDevice, renderPass, null);
        for (long[] buf : new long[][]{vertexBuffer, indexBuffer}) {
            if (buf[0] != VK_NULL_HANDLE) vmaDestroyBuffer(vma, buf[0], buf[1]);
        }
        // The font objects are destroyed without checks, because a completed init always created
        // them.
        vkDestroySampler(vkDevice, sampler, null);
        vkDestroyImageView(vkDevice, fontView, null);
        vmaDestroyImage(vma, fontImage, fontAllocation);
        vkDestroyPipelineLayout(vkDevice, pipelineLayout, null);
        vkDestroyDescriptorPool(vkDevice, descriptorPool, null);
        vkDestroyDescriptorSetLayout(vkDevice, descriptorSetLayout, null);
        vkDestroyShaderModule(vkDevice, vertShader, null);
        vkDestroyShaderModule(vkDevice, fragShader, null);
        vkDestroyFence(vkDevice, fence, null);
        // Destroying the pool also frees the command buffer allocated from it.
        vkDestroyCommandPool(vkDevice, commandPool, null);
    }
}
